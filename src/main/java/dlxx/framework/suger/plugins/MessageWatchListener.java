/*
 * Watches the message content provider and pushes the newest matching message to the web layer
 * whenever the number of matching rows grows. "messageupdated" records the current count and
 * registers one ContentObserver. On each change, onChange asks getLatestAppInfo for a new message
 * and sends it through the stored callback, kept open so it can fire many times. msgCount, the
 * observer flag and the callback are shared between execute and the observer.
 */
package dlxx.framework.suger.plugins;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import dlxx.framework.suger.db.AppDbProdiver;
import dlxx.framework.suger.util.Logger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageWatchListener extends CordovaPlugin {
	private static final String LOG_TAG = "DTrafficWatchListener";
	private CallbackContext messageCallbackContext = null;
	public final static Uri MESSAGE_URI = AppDbProdiver.MessagesColumns.CONTENT_URI;

	private boolean observer = false;
	private boolean send = false;
	private int msgCount = 0;
	ContentResolver contentResolver = null;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		Logger.d(LOG_TAG, "execute(): action=" + action + ", args=" + args + ", callbackContext=" + callbackContext);

		if (contentResolver == null) {
			contentResolver = cordova.getActivity().getContentResolver();
		}

		// The callback is replaced on every call, whatever the action, so updates go to the most
		// recent caller.
		messageCallbackContext = callbackContext;
		if (action.equals("messageupdated")) {
				// Each "messageupdated" call resets the baseline that later counts are compared
				// against.
				msgCount = getMsgCount();
			// The flag keeps later calls from registering a second observer; true watches
			// descendant URIs too.
			if (!observer) {
				// new Handler() binds to the Looper of the thread running execute, and onChange is
				// delivered on that thread.
				contentResolver.registerContentObserver(MESSAGE_URI, true, new ContentObserver(new Handler()) {
					@Override
					public void onChange(boolean selfChange) {
						JSONObject newMsg = getLatestAppInfo();
						if (newMsg == null) {
							send = false;
						} else {
							send = true;
						}
						if (send) {
							sendUpdate(newMsg, send);
						}
					}
				});
				observer = true;
			}
		}
		return true;
	}

	/**
	 * Counts rows with msg_type 2, msg_body_type 1 and an empty sub_url; a null cursor or no rows
	 * gives 0.
	 */
	private int getMsgCount(){
		Cursor cursor;
		int msgCount = 0;
		cursor = contentResolver.query(MESSAGE_URI, null, 
				" msg_type = 2 and msg_body_type = 1 and sub_url = '' ", 
				null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				msgCount = cursor.getCount();
				cursor.close();
			}else {
				cursor.close();
			}
		}
		return msgCount;
	}
	
	private JSONObject getLatestAppInfo() {
		JSONObject obj = null;
		int currentMsgCount = getMsgCount();
		// Only a rise in the count is treated as new; when rows are edited or removed and the
		// count does not rise, null is returned and nothing is sent.
		if (currentMsgCount > msgCount) {
			Logger.d(LOG_TAG, "有新消息！");
			msgCount = currentMsgCount;
			obj = new JSONObject();
			
			Cursor cursor = contentResolver.query(MESSAGE_URI, null, 
					" msg_type = 2 and msg_body_type = 1 and sub_url = '' ", 
					null, "_id desc limit 1");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					try {
						obj.put("app_id", cursor.getString(cursor.getColumnIndex("app_id")));
						obj.put("time", cursor.getLong(cursor.getColumnIndex("timestamp")));
						obj.put("Num", 1);
						obj.put("msg_body", cursor.getString(cursor.getColumnIndex("msg_body")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				cursor.close();
			}
			
		
		} else {
			Logger.d(LOG_TAG, "有消息被更新或被删除！");
		}

		return obj;
	}

	private void sendUpdate(JSONObject info, boolean keepCallback) {
		if (messageCallbackContext != null) {
			PluginResult result = new PluginResult(PluginResult.Status.OK, info);

			// keepCallback true leaves the JS callback open for later updates.
			result.setKeepCallback(keepCallback);

			messageCallbackContext.sendPluginResult(result);
		}
	}
}
