/*
 * Runs a Weibo SSO login and reports to the caller's Handler with empty messages: 1 at start, 2 on
 * success, 3 on failure and 4 on cancel. startLogin builds AuthInfo and an SsoHandler and starts
 * authorize, and the Activity must forward onActivityResult so the SsoHandler can deliver the
 * result to AuthListener. A valid token supplies the uid and token. UsersAPI.show then fetches the
 * profile, and mUserInfoListener stores the screen name and large avatar URL before sending 2.
 */
package dlxx.framework.suger.mode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;

import dlxx.framework.R;
import dlxx.framework.suger.http.login.Login;
import dlxx.framework.suger.util.FusionField;

public class WeiBoLogin extends BaseLogin {

	/** AppKey */
	public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";// 你的weibo开放平台app-id
	public static final String WEIBO_REDIRECT_URL = "http://www.sina.com";// 回调地址

	/*
	 * 授权页面的权限列表
	 */
	public static final String WEIBO_SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";

	/** 用于SSO授权 */
	private SsoHandler mSsoHandler;
	private AuthInfo mAuthInfo;
	/** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能 */
	private Oauth2AccessToken mAccessToken;
	/** 用于获取用户信息的接口 */
	private UsersAPI mUsersAPI;

	private String TAG = getClass().getSimpleName();

	public WeiBoLogin(Activity context, Handler mHandler) {
		this.loginActivity = context;
		this.mHandler = mHandler;
		mLoginType = Login.LOGIN_TYPE_WEIBO;
	}

	// 微博登录api接口
	public Object getLoginApi() {
		return null;
	}

	public void startLogin() {
		super.startLogin();
		// When offline it returns before a new SsoHandler is built, so mSsoHandler keeps whatever
		// value it had.
		if (!isConnectingToInternet(loginActivity)) {
			Toast.makeText(loginActivity, R.string.network_is_invalid, Toast.LENGTH_SHORT).show();
			return;
		}

		if (mHandler != null) {
			mHandler.sendEmptyMessage(1);
		}
		// 创建授权认证信息
		mAuthInfo = new AuthInfo(loginActivity, WEIBO_APP_KEY, WEIBO_REDIRECT_URL, WEIBO_SCOPE);
		mSsoHandler = new SsoHandler(loginActivity, mAuthInfo);
		Log.e(TAG, "startLogin() mSsoHandler=" + mSsoHandler);
		mSsoHandler.authorize(new AuthListener());
	}

	public void onResume() {
		super.onResume();

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Before the first successful startLogin there is no SsoHandler, and the result is
		// ignored.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 微博认证授权回调类。
	 */

	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// An invalid session falls to the else branch, where the code from the bundle is only
			// logged and the caller gets 3.
			if (mAccessToken.isSessionValid()) {
				mTokenId = mAccessToken.getToken();
				mUnionId = mAccessToken.getUid();
				Log.e(TAG, "onComplete() mUnionId=" + mUnionId);
				mUsersAPI = new UsersAPI(FusionField.mAppContext, WEIBO_APP_KEY, mAccessToken);
				// The uid string is parsed as a long for UsersAPI.show, and a non-numeric uid
				// throws NumberFormatException out of this callback without sending 3.
				long uid = Long.parseLong(mUnionId);
				mUsersAPI.show(uid, mUserInfoListener);

			} else {
				String code = values.getString("code");
				String message = "认证失败 ";
				if (!TextUtils.isEmpty(code)) {
					// For example, code "abc" gives "认证失败 \nObtained the code: abc", which is only
					// written to the log.
					message = message + "\nObtained the code: " + code;
				}
				Log.e(TAG, "onWeiboException() message=" + message);
				if (mHandler != null) {
					mHandler.sendEmptyMessage(3);
				}
			}
		}

		@Override
		public void onCancel() {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(4);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Log.e(TAG, "onWeiboException() Exception=" + e.toString());
			if (mHandler != null) {
				mHandler.sendEmptyMessage(3);
			}
		}
	}

	/**
	 * 微博 OpenAPI 回调接口。
	 */
	private RequestListener mUserInfoListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			Log.e(TAG, "mUserInfoListener() response=" + response);
			if (!TextUtils.isEmpty(response)) {
				// 调用 User#parse 将JSON串解析成User对象
				User user = User.parse(response);
				if (user != null) {
					Log.e(TAG, "获取User信息成功，用户昵称：" + user.screen_name);
					Log.e(TAG, "获取User信息成功，用户头像：" + user.avatar_large);
					mHeadUrl = user.avatar_large;
					mNickName = user.screen_name;
					if (mHandler != null) {
						mHandler.sendEmptyMessage(2);
					}
					// Returning here skips the shared failure send below.
					return;
				} else {
					Log.e(TAG, "获取User信息失败!");
					Toast.makeText(FusionField.mAppContext, response, Toast.LENGTH_LONG).show();
				}
			}
			if (mHandler != null) {
				mHandler.sendEmptyMessage(3);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Log.e(TAG, "onWeiboException() Exception=" + e.getMessage());
			// The exception message is parsed into an ErrorInfo, and its text is what the toast
			// shows.
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			Toast.makeText(FusionField.mAppContext, info.toString(), Toast.LENGTH_LONG).show();
			if (mHandler != null) {
				mHandler.sendEmptyMessage(3);
			}
		}
	};

}
