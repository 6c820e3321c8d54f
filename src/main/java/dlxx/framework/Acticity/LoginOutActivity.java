/*
 * Shows a confirmation dialog as soon as it is created. Cancel just finishes the activity, while
 * OK runs logout. logout sends a logout request for the last saved account without waiting for it,
 * deletes the stored account, broadcasts reload_webview_loginout and finishes with RESULT_OK.
 */
package dlxx.framework.Acticity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import dlxx.framework.R;
import dlxx.framework.suger.http.https.IDataHttpListener;
import dlxx.framework.suger.http.login.Logout;
import dlxx.framework.suger.mode.AccountModel;
import dlxx.framework.suger.util.FusionCode;
import dlxx.framework.suger.util.SQLiteUtils;

import java.io.InputStream;

import org.apache.http.Header;

/**
 * 退出登录：确认后通知后台，删除保存的帐号并让页面重新加载
 */
public class LoginOutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setCancelable(false) stops Back and outside taps from dismissing the dialog, so the
		// activity ends only through one of the two buttons.
		new AlertDialog.Builder(this).setTitle(R.string.dialog_title)
				.setMessage(R.string.logout_confirm)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						logout();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setCancelable(false).show();
	}

	private void logout() {
		// This is null when no account is saved. The server call is then skipped, but local
		// cleanup still runs.
		AccountModel account = SQLiteUtils.getLastLoginAccounts();
		if (account != null) {
			// 后台的应答不影响本机退出
			new Logout(account.nameCode, FusionCode.VERSION_TYPE).sendJsonRequest(new IDataHttpListener() {
				public void onReceiveHeaders(Header[] headers) {
				}

				public void onReceiveData(Object obj) {
				}

				public void onReceiveStream(InputStream is) {
				}

				public void onReceiveError(int errCode, String stateMsg) {
				}

				public void onNetNotConnected(int errCode, String stateMsg) {
				}
			});
		}
		// Runs without waiting for any server answer, since every listener method above is empty.
		SQLiteUtils.deleteAccount();
		sendBroadcast(new Intent("reload_webview_loginout"));
		setResult(RESULT_OK);
		finish();
	}
}
