/*
 * Runs a QQ login through the Tencent SDK and reports progress to the caller's Handler as empty
 * messages: 1 when the login starts, 2 once the token, open id, nickname and avatar URL are stored
 * in the inherited fields, 3 on failure and 4 on cancel. startLogin opens the SDK login with
 * loginListener, and the hosting Activity must forward onActivityResult so the SDK result reaches
 * that listener. A complete response goes to initOpenidAndToken, which stores the token and open
 * id and asks for the simple profile through UserInfoListener. Its Handler then fills in the
 * nickname and avatar.
 */
package dlxx.framework.suger.mode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import dlxx.framework.R;
import dlxx.framework.suger.http.login.Login;
import dlxx.framework.suger.util.FusionField;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLogin extends BaseLogin {

	/**
	 * A new instance is created on each startLogin and stays null until then, so
	 * initOpenidAndToken depends on startLogin having run first.
	 */
	public Tencent mTencent = null;

	private UserInfo mInfo = null;

	// qq登录参数
	public String QQ_APP_ID = "YOUR_QQ_APP_ID";// 你的qq开放平台app-id
	public String QQ_APP_KEY = "YOUR_QQ_APP_KEY";// 你的qq开放平台app-key

	private String TAG = getClass().getSimpleName();


	/**
	 * The Handler may be null, and every message sent in this class checks for that first.
	 */
	public QQLogin(Activity context, Handler mHandler) {
		this.loginActivity = context;
		this.mHandler = mHandler;
		mLoginType = Login.LOGIN_TYPE_QQ;
	}

	@Override
	public void startLogin() {
		super.startLogin();
		// When offline it shows only a toast and returns, so the caller's Handler gets neither 1
		// nor 3.
		if (!isConnectingToInternet(loginActivity)) {
			Toast.makeText(loginActivity, R.string.network_is_invalid, Toast.LENGTH_SHORT).show();
			return;
		}
		if (mHandler != null) {
			mHandler.sendEmptyMessage(1);
		}

		// 创建Tencent实例
		mTencent = Tencent.createInstance(QQ_APP_ID, loginActivity);
		// Logging out first drops any session held by this instance, so the login that follows
		// starts without one.
		mTencent.logout(loginActivity);
		isLogining = true;
		mTencent.login(loginActivity, "all", loginListener);
	}

	// qq登录api接口
	public Object getLoginApi() {
		return null;
	}
	
	public void onResume() {
		super.onResume();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "onActivityResult() isLogining=" + isLogining);
		// 11101: QQ登录请求码
		if (requestCode == 11101) {
			Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
		}
	}

	// qq登录回调监听
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			initOpenidAndToken(values);
		}
	};

	/**
	 * A missing key makes getString throw, and the catch turns that into message 3, the same as an
	 * empty value. For example, a response with access_token and expires_in but no openid ends in
	 * 3 and never requests the profile.
	 */
	public void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
				// The token and open id go into the SDK instance first so that getQQToken below
				// carries them into the profile request.
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
				mUnionId = openId;
				mTokenId = token;
				mInfo = new UserInfo(FusionField.mAppContext, mTencent.getQQToken());
				Log.e(TAG, "initOpenidAndToken() mInfo=" + mInfo);
				// The profile result arrives at UserInfoListener, and message 2 is sent only from
				// its handler, not from here.
				mInfo.getUserInfo(new UserInfoListener(FusionField.mAppContext, "get_simple_userinfo"));
			} else {
				if (mHandler!=null) {
					mHandler.sendEmptyMessage(3);
				}
			}
		} catch (Exception e) {
			if (mHandler!=null) {
				mHandler.sendEmptyMessage(3);
			}
		}
	}

	/**
	 * 自定义监听器实现IUiListener接口 后需要实现的3个方法 onComplete完成 onError错误 onCancel取消
	 * 
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			if (null == response) {
				if (mHandler!=null) {
					mHandler.sendEmptyMessage(3);
				}
				return;
			} 
			// The cast assumes the SDK delivers a JSONObject, and any other type throws
			// ClassCastException here.
			JSONObject jsonResponse = (JSONObject) response;
			if (jsonResponse != null && jsonResponse.length() == 0){
				if (mHandler!=null) {
					mHandler.sendEmptyMessage(3);
				}
				return;
			}
			doComplete(jsonResponse);
		}

		/**
		 * Does nothing by default, so a listener that does not override it ends a successful login
		 * silently.
		 */
		protected void doComplete(JSONObject values) {
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(loginActivity, "QQ登录失败!" + "\r" + "onError: " + e.errorDetail, Toast.LENGTH_SHORT).show();
			if (mHandler!=null) {
				mHandler.sendEmptyMessage(3);
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(loginActivity, "QQ登录失败!" + "\r" + "onCancel", Toast.LENGTH_SHORT).show();
			if (mHandler!=null) {
				mHandler.sendEmptyMessage(4);
			}
		}
	}

	/**
	 * Passes profile callbacks through mInfoHandler, so the fields are written and the caller
	 * notified on that Handler's thread. After cancel() every later callback is dropped.
	 */
	private class UserInfoListener implements IUiListener {

		private Context mContext;

		private boolean mIsCanceled;

		private static final int ON_COMPLETE = 0;
		private static final int ON_ERROR = 1;
		private static final int ON_CANCEL = 2;

		private String mScope;

		public UserInfoListener(Context context) {
			mContext = context;
		}

		public UserInfoListener(Context context, String scope) {
			mContext = context;
			mScope = scope;
		}

		public void cancel() {
			mIsCanceled = true;
		}

		@Override
		public void onComplete(Object response) {
			if (!mIsCanceled) {
				Message msg = mInfoHandler.obtainMessage();
				msg.what = ON_COMPLETE;
				msg.obj = response;
				mInfoHandler.sendMessage(msg);
			}
		}

		@Override
		public void onError(UiError e) {
			if (!mIsCanceled) {
				Message msg = mInfoHandler.obtainMessage();
				msg.what = ON_ERROR;
				msg.obj = e;
				mInfoHandler.sendMessage(msg);
			}
		}

		@Override
		public void onCancel() {
			if (!mIsCanceled) {
				Message msg = mInfoHandler.obtainMessage();
				msg.what = ON_CANCEL;
				mInfoHandler.sendMessage(msg);
			}
		}

		public Context getmContext() {
			return mContext;
		}

		public void setmContext(Context mContext) {
			this.mContext = mContext;
		}

		/**
		 * It is built without a Looper argument, so it binds to the looper of the thread that
		 * constructs the listener, and that thread must have one.
		 */
		private Handler mInfoHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ON_COMPLETE:
					try {
						JSONObject response = (JSONObject) msg.obj;
						// Both keys must be present. If nickname is missing, mHeadUrl is already
						// overwritten, the JSONException leads to message 3, and 2 is never sent.
						mHeadUrl = response.getString("figureurl_qq_2");
						mNickName = response.getString("nickname");
						Log.e(TAG, "response=" + response.toString());
						Log.e(TAG, "mUnionId=" + mUnionId);
						Log.e(TAG, "mHeadUrl=" + mHeadUrl);
						Log.e(TAG, "mNickName=" + mNickName);
						Log.e(TAG, "mInfoHandler=" + mInfoHandler);
						
						if(mHandler != null){
							mHandler.sendEmptyMessage(2);
						}
						
					} catch (JSONException e) {
						Log.e(TAG, "ON_COMPLETE JSONException=" + e.toString());
						if(mHandler != null){
							mHandler.sendEmptyMessage(3);
						}
					}
					break;
				case ON_ERROR:
					UiError e = (UiError) msg.obj;
					Toast.makeText(mContext, "errorMsg:" + e.errorMessage + "errorDetail:" + e.errorDetail, Toast.LENGTH_LONG).show();
					Log.e(TAG, "errorMsg:" + e.errorMessage);
					if(mHandler != null){
						mHandler.sendEmptyMessage(3);
					}
					break;
				case ON_CANCEL:
					Toast.makeText(mContext, "ON_CANCEL", Toast.LENGTH_LONG).show();
					if(mHandler != null){
						mHandler.sendEmptyMessage(4);
					}
					break;
				default:
					break;
				}

			}
		};
	}

}
