/*
 * Answers account queries from the last logged-in account in SQLite, and can open AboutActivity.
 * "loginsession" returns the id and name, or a message when no account exists; "getAccountNumber"
 * returns a login flag and an id. Some actions are accepted but do nothing, and every action,
 * unknown ones included, returns true.
 */
package dlxx.framework.suger.plugins;

import android.content.Intent;
import android.util.Log;

import dlxx.framework.Acticity.AboutActivity;
import dlxx.framework.suger.mode.AccountModel;
import dlxx.framework.suger.util.DeviceUtil;
import dlxx.framework.suger.util.FusionField;
import dlxx.framework.suger.util.Logger;
import dlxx.framework.suger.util.SQLiteUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadConfig extends CordovaPlugin {
	private static final String TAG = "DLLoadConfig";

	@Override
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
		Logger.d(TAG,"execute(): action=" + action + ", args=" + args + ", callbackContext=" + callbackContext);

		JSONObject response = new JSONObject();
		// The lookup runs for every action, even those that never use the account.
		AccountModel account = SQLiteUtils.getLastLoginAccounts();
		if (action.equals("loginsession")) {
			Log.d("cooker", "---------------!--------------" + account);
			if (account != null) {
				response.put("id", account.id);
				response.put("name", account.nameCode);
			}else{
				response.put("result", "无帐号绑定！");
			}
			// Some actions, including "launchSetting", send no callback result at all.
			callbackContext.success(response);
		} else if (action.equals("getUserInfo")) {
		} else if (action.equals("messageInfo")) {
		} else if (action.equals("getOtherInfo")) {
		} else if (action.equals("getInnerUserInfo")) {
		}else if (action.equals("getAccountNumber")) {
			Log.d("cooker", "--------------!!!!-------------" + account);
			if (account != null) {
				response.put("login", true);
				response.put("accountID",account.id);
			}else{
				response.put("login", false);
				// With no account, the device id is returned as accountID, so the caller still
				// gets an identifier.
				response.put("accountID", DeviceUtil.getDeviceId());
			}
			callbackContext.success(response);
		}else if(action.equals("launchSetting")){
			Log.e(TAG , "launchSetting +++");
			Intent intent = new Intent();
			intent.setClass(FusionField.mAppContext, AboutActivity.class);
			// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is
			// not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			FusionField.mAppContext.startActivity(intent);
		}
		return true;
	}
}
