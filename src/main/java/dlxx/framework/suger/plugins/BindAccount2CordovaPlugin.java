/*
 * Accepts the bindAccount2 action as handled without doing any work or calling callbackContext,
 * and returns false for every other action.
 */
package dlxx.framework.suger.plugins;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class BindAccount2CordovaPlugin extends CordovaPlugin{
	private static final String TAG = "BindAccount2CordovaPlugin";

	@Override
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
		return action.equals("bindAccount2");
	}
}
