/*
 * Cordova plugin that receives calls from the web page, logs each action name through the app
 * logger, and returns true whatever the action is, so Cordova reports every call to it as a
 * recognised action.
 */
package dlxx.framework.suger.plugins;

import dlxx.framework.suger.util.Logger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 设置应用配置。
 */
public class SetAppConfigCordovaPlugin extends CordovaPlugin {
    /** 日志标示. */
    private static final String TAG = SetAppConfigCordovaPlugin.class.getSimpleName();
    /** action: 设置应用工具栏. */
    private static final String ACTION_SET_APP_TOOLS_BAR = "setAppToolsBar";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Logger.d(TAG, "execute() action:" + action);
        if (ACTION_SET_APP_TOOLS_BAR.equals(action)) {
        }
        return true;
    }

}
