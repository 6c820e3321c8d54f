/*
 * Gives the web layer a string key-value store in a SharedPreferences file named by
 * FusionField.appcode. "save" writes one pair, "getValue" reads one, and "deleteFile" clears the
 * store and removes its XML file. Each action runs on the calling thread and answers with a JSON
 * object; any other action returns false.
 */
package dlxx.framework.suger.plugins;

import android.content.Context;
import android.content.SharedPreferences;

import dlxx.framework.suger.util.FusionField;
import dlxx.framework.suger.util.Logger;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyValueCordovaPlugin extends CordovaPlugin {

	private static final String TAG = "KeyValueCordovaPlugin";

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

		Logger.d(TAG,"execute() action:" + action);
		
		boolean actionValid = true;

		JSONObject obj = new JSONObject();

		if ("save".equals(action)) {
			String key = "";
			String value = "";

			try {
				// Missing arguments are only printed, so the pair is saved with "" for whatever
				// was absent.
				key = args.getString(0);
				value = args.getString(1);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			saveToPlatForm(key, value);

			obj.put("result", true);
			callbackContext.success(obj);

		} else if ("getValue".equals(action)) {
			String key = "";
			String value = "";
			
			try {
				key = args.getString(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The store is read only if its XML file exists on disk: with no file, value stays "",
			// while an existing file without the key gives "default".
			File file = new File(FusionField.mAppContext.getApplicationInfo().dataDir + "/shared_prefs", FusionField.appcode + ".xml");
			if (file.exists()) {
				SharedPreferences sp = FusionField.mAppContext.getSharedPreferences(FusionField.appcode, Context.MODE_PRIVATE);
				
				SharedPreferences.Editor editor = sp.edit();
				value = sp.getString(key, "default");
				Logger.e(TAG, " 离线文件上传成功:" + FusionField.appcode);
				editor.commit();
			}
			
			obj.put("value", value);
			callbackContext.success(obj);
		}else if("deleteFile".equals(action)){
			File file = new File(FusionField.mAppContext.getApplicationInfo().dataDir + "/shared_prefs", FusionField.appcode + ".xml");
			if (file.exists()) {
				// Clearing through the editor empties the in-memory SharedPreferences as well, so
				// later reads in this process do not return the old values once the file is gone.
				FusionField.mAppContext.getSharedPreferences(FusionField.appcode, Context.MODE_PRIVATE).edit().clear().commit();
				file.delete();
				
			}
			
			obj.put("result", true);
			callbackContext.success(obj);
			
		}else {
			actionValid = false;
		}

		return actionValid;
	}

	/**
	 * 把值保入平台数据域
	 */
	private void saveToPlatForm(String key, String value)throws JSONException {
		
		Logger.d(TAG, "saveToPlatForm()-->start");
		
		String fileName = FusionField.appcode;

		SharedPreferences spData = FusionField.mAppContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);

		SharedPreferences.Editor dataEditor = spData.edit();

		dataEditor.putString(key, value);

		// commit writes synchronously, so the value is stored before "save" sends its result.
		dataEditor.commit();
	}
}
