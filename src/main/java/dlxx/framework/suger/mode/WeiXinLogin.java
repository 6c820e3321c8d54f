/*
 * Runs a WeChat login in two phases. startLogin registers the app and sends a SendAuth request for
 * snsapi_userinfo. If WeChat is not installed it sends 3 and offers a browser download instead.
 * When the Activity resumes after a request was sent, onResume calls loadWXUserInfo. That method
 * exchanges APP_CODE for an access token and openid on a background thread, fetches the profile,
 * and sends 2 or 3 to the Handler. APP_CODE is a static field read at that moment, so it must
 * already hold the authorization code when the resume happens.
 */
package dlxx.framework.suger.mode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import dlxx.framework.R;
import dlxx.framework.suger.http.login.Login;
import dlxx.framework.suger.util.HttpUtil;
import dlxx.framework.suger.util.NetPlatHostAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinLogin extends BaseLogin {

	/**
	 * Static, so each constructor call replaces it with an API bound to that Activity, and
	 * getLoginApi returns the current one.
	 */
	public static IWXAPI wxApi;

	// wx登录参数
	public static String APP_ID = "YOUR_WEIXIN_APP_ID";// 微信开放平台app-id
	public static String APP_SECRET = "YOUR_WEIXIN_APP_SECRET";// 微信开放平台app-secret
	public static String APP_CODE = "";// 微信开放平台返回信息

	private String TAG = getClass().getSimpleName();

	/**
	 * Declared in this class and set by the constructor, and every message sent in this file goes
	 * through it.
	 */
	private Handler mHandler = null;

	public WeiXinLogin(Activity context, Handler mHandler) {
		this.loginActivity = context;
		this.mHandler = mHandler;
		mLoginType = Login.LOGIN_TYPE_WEIXIN;
		wxApi = WXAPIFactory.createWXAPI(loginActivity, APP_ID, true);
	}

	/**
	 * 发送登录请求
	 */
	public void startLogin() {
		super.startLogin();
		if (!isConnectingToInternet(loginActivity)) {
			Toast.makeText(loginActivity, R.string.network_is_invalid, Toast.LENGTH_SHORT).show();
			return;
		}
		if (mHandler != null) {
			mHandler.sendEmptyMessage(1);
		}
		// The app id is registered before checking for WeChat and sending the request.
		wxApi.registerApp(APP_ID);
		if (wxApi.isWXAppInstalled()) {
			// isLogining is set only when a request is actually sent, so onResume fetches the
			// profile only after a real request.
			isLogining = true;
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo";
			Log.e(TAG, "wxApi.sendReq");
			wxApi.sendReq(req);
		} else {
			// Message 3 is sent before the dialog, so the caller sees a failure whether or not the
			// user chooses to download.
			if (mHandler != null) {
				mHandler.sendEmptyMessage(3);
			}
			AlertDialog dialog = new AlertDialog.Builder(loginActivity).setTitle(R.string.dialog_title)
					.setMessage(R.string.tip_weixin_not_installed)
					.setPositiveButton(R.string.weixin_not_installed_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							goToBrowserDownloadWXAPK();
							dialogInterface.dismiss();
						}
					}).setNegativeButton(R.string.weixin_not_installed_no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
						}
					}).create();
			dialog.show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The fetch runs once per request, because loadWXUserInfo clears isLogining.
		if (isLogining) {
			loadWXUserInfo();
		}
	}

	// wx登录api接口
	public Object getLoginApi() {
		return wxApi;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 用授权码换取access_token，再获取用户信息
	 */
	private void loadWXUserInfo() {
		// Both HTTPS calls run on a new worker thread, and the fields and Handler messages are
		// written from that thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String accessTokenUrl = NetPlatHostAddress.WEIXIN_API_HOST + "sns/oauth2/access_token?appid=" + APP_ID + "&secret=" + APP_SECRET
						+ "&code=" + APP_CODE + "&grant_type=authorization_code";
				String tokenResult = HttpUtil.httpsGet(accessTokenUrl);
				JSONObject tokenObj;
				// A null result from the token request sends 3 without attempting the profile
				// request.
				if (tokenResult != null) {
					try {
						tokenObj = new JSONObject(tokenResult);
						mTokenId = tokenObj.getString("access_token");
						mUnionId = tokenObj.getString("openid");
						String userUrl = NetPlatHostAddress.WEIXIN_API_HOST + "sns/userinfo?access_token=" + mTokenId + "&openid=" + mUnionId;
						String wxUserInfo = HttpUtil.httpsGet(userUrl);
						// An error reply without these keys throws JSONException, and both
						// JSONException and NullPointerException end in message 3.
						JSONObject userObj = new JSONObject(wxUserInfo);
						mHeadUrl = userObj.getString("headimgurl");
						mNickName = userObj.getString("nickname");
						Log.e(TAG, "wxUserInfo=" + wxUserInfo);
						Log.e(TAG, "mUnionId=" + mUnionId);
						Log.e(TAG, "mHeadUrl=" + mHeadUrl);
						if (mHandler != null) {
							mHandler.sendEmptyMessage(2);
						}
					} catch (JSONException | NullPointerException e) {
						Log.e(TAG, "loadWXUserInfo JSONException=" + e.toString());
						if (mHandler != null) {
							mHandler.sendEmptyMessage(3);
						}
					}
				} else {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(3);
					}
				}
			}
		}).start();
		// isLogining is cleared on the calling thread right after the worker starts, before it
		// finishes, so another resume during the fetch does not start a second one.
		isLogining = false;
	}

	/**
	 * 打开浏览器下载微信
	 */
	private void goToBrowserDownloadWXAPK() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://weixin.qq.com/d"));
		// Any exception from starting the view intent, such as having no app to open the link,
		// shows a toast instead.
		try {
			loginActivity.startActivity(intent);
		} catch (Exception ex) {
			Toast.makeText(loginActivity, "系统未安装浏览器，无法启动下载", Toast.LENGTH_SHORT).show();
		}
	}

}
