/*
 * Holds the activity, handler and result fields of one third-party login; subclasses run the
 * actual flow and report to mHandler with the codes listed above.
 */
package dlxx.framework.suger.mode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import dlxx.framework.suger.util.CommonUtil;

/**
 * 第三方登录的基类。子类通过mHandler报告：1 开始，2 取得用户信息，3 失败，4 取消
 */
public class BaseLogin {

	public Activity loginActivity;
	public Handler mHandler;
	// 4 微信，5 QQ，6 微博
	public int mLoginType;
	public String mUnionId;
	public String mTokenId;
	public String mHeadUrl;
	public String mNickName;
	public boolean isLogining = false;

	public void startLogin() {
		// Clears the results of any earlier attempt so a new login never reports a previous
		// account's union id, token, avatar or nickname.
		mUnionId = null;
		mTokenId = null;
		mHeadUrl = null;
		mNickName = null;
	}

	/**
	 * Empty here, as is onActivityResult; subclasses override them when their flow needs activity
	 * callbacks.
	 */
	public void onResume() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public boolean isConnectingToInternet(Context context) {
		return CommonUtil.checkNetWorkStatus(context);
	}
}
