/*
 * Cordova plugin that handles the html event upload action: it reads a version id, an operation
 * and a function id from the arguments and passes them to executeUpload. Every action, known or
 * not, returns true.
 */
package dlxx.framework.suger.plugins;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 用户事件上传cordova 插件。
 */
public class UserEventUploadCordovaPlugin extends CordovaPlugin {
    /** 日志标示. */
    private static final String TAG = UserEventUploadCordovaPlugin.class.getSimpleName();
    /** action: html事件上传. */
    private static final String ACTION_HTML_EVENT_UPLOAD = "htmlEventUpload";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (ACTION_HTML_EVENT_UPLOAD.equals(action)) {
            String versionId = "";
            String opt = "";
            String funid = "";
            // A missing argument stops the reads at that point, so it and any later values stay
            // empty strings; two arguments, for example, leave funid empty.
            try {
                versionId = args.getString(0);
                opt = args.getString(1);
                funid = args.getString(2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            executeUpload(versionId, opt, funid);

        }
        return true;
    }

    /**
     * 执行用户事件上传，暂未实现。
     * @param versionId
     * @param opt
     * @param funid
     */
    private void executeUpload(String versionId, String opt, String funid) {

    }

}
