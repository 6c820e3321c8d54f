/*
 * Bridges menu requests from the Cordova WebView into static FusionField state, then broadcasts an
 * action so the host activity can refresh. Numbered slots 1–3 each hold a flag, title and callback
 * name. The keyed collections cordova_app_menu and cordova_app_map hold extra entries. Each action
 * that changes state writes FusionField before it sends the broadcast, so a receiver that reads
 * FusionField sees the update. The JavaScript callback gets a JSON object carrying "result".
 */
package dlxx.framework.suger.plugins;

import android.content.Intent;
import android.util.Log;

import dlxx.framework.suger.util.FusionField;
import dlxx.framework.suger.util.Logger;
import dlxx.framework.suger.util.UIFusionCode;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppMenuCordovaPlugin extends CordovaPlugin{
	private static final String TAG = "AppMenuCordovaPlugin";

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

		Logger.d(TAG, "execute(): action=" + action + ", args=" + args + ", callbackContext=" + callbackContext);
		// addMenu expects [type, name, callback]. "1", "2" or "3" fills that slot. Any other type
		// changes no slot but still broadcasts and reports result true.
		if(action.equals("addMenu")){
			String menuType = "";
			String menuName = "";
			String callBackMethod = "";
			// If an index is missing, getString throws and the later values stay "". For example,
			// args ["2","Share"] fills slot 2 with an empty callback name.
			try {
				menuType = args.getString(0);
				menuName = args.getString(1);
				callBackMethod = args.getString(2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//第一个
			if ("1".equals(menuType)) {
				FusionField.cordova_app_menu1 = 1;
				FusionField.cordova_app_title1 = menuName;
				FusionField.cordova_app_method1 = callBackMethod;
				Log.d("cooker", "----" + FusionField.cordova_app_menu1 + "------" + FusionField.cordova_app_title1 + "-----" + FusionField.cordova_app_method1);
			} else if ("2".equals(menuType)) {//第二个
				FusionField.cordova_app_menu2 = 1;
				FusionField.cordova_app_title2 = menuName;
				FusionField.cordova_app_method2 = callBackMethod;
			} else if ("3".equals(menuType)) {//第三个
				FusionField.cordova_app_menu3 = 1;
				FusionField.cordova_app_title3 = menuName;
				FusionField.cordova_app_method3 = callBackMethod;
			}
			Intent intent = new Intent();
			intent.setAction(UIFusionCode.Action.BROADCAST_APP_MENU);
			cordova.getActivity().sendBroadcast(intent);
			JSONObject obj = new JSONObject();
			obj.put("result", true);
			callbackContext.success(obj);
		}else if(action.equals("addAppMenu")){
			String menuPicName = "";
			String menuName = "";
			String callBackMethod = "";
			try {
				menuPicName = args.getString(0);
				menuName = args.getString(1);
				callBackMethod = args.getString(2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONObject obj = new JSONObject();
			// A repeated menuPicName leaves the existing entry untouched and answers through error
			// with result false. The broadcast is sent in both branches.
			if(!FusionField.cordova_app_menu.contains(menuPicName)){
				ArrayList<String> appMenu = new ArrayList<String>();
				appMenu.add(menuPicName);
				appMenu.add(menuName);
				appMenu.add(callBackMethod);
				FusionField.cordova_app_menu.add(menuPicName);
				
				FusionField.cordova_app_map.put(menuPicName, appMenu);
				Intent intent = new Intent();
				intent.setAction(UIFusionCode.Action.BROADCAST_APP_MENU);
				cordova.getActivity().sendBroadcast(intent);
				obj.put("result", true);
				obj.put("msg", "添加成功");
				callbackContext.success(obj);
			}else{
				Intent intent = new Intent();
				intent.setAction(UIFusionCode.Action.BROADCAST_APP_MENU);
				cordova.getActivity().sendBroadcast(intent);
				obj.put("result", false);
				obj.put("msg", "menu已添加");
				callbackContext.error(obj);
			}
			
		}else if(action.equals("removeAppMenu")){
			// Zeroes the three slot flags, resets the first slot title and empties both keyed
			// collections before broadcasting.
			FusionField.cordova_app_menu1 = 0;
			FusionField.cordova_app_menu2 = 0;
			FusionField.cordova_app_menu3 = 0;
			FusionField.cordova_app_title1 = "";
			FusionField.cordova_app_menu.clear();
			FusionField.cordova_app_map.clear();
			Intent intent = new Intent();
			intent.setAction(UIFusionCode.Action.BROADCAST_APP_MENU);
			cordova.getActivity().sendBroadcast(intent);
			JSONObject obj = new JSONObject();
			obj.put("result", true);
			callbackContext.success(obj);
		}else if(action.equals("exitApp")){
			
			Intent intent = new Intent();
			intent.setAction(UIFusionCode.Action.BROADCAST_APP_EXIT);
			cordova.getActivity().sendBroadcast(intent);
			JSONObject obj = new JSONObject();
			obj.put("result", true);
			callbackContext.success(obj);
		}else if(action.equals("showMenu")){
			
			Intent intent = new Intent();
			intent.setAction(UIFusionCode.Action.BROADCAST_APP_SET_MENU);
			// isshow carries args[0] as a raw string. A missing argument throws JSONException out
			// of execute before any broadcast.
			intent.putExtra("isshow", args.getString(0));
			cordova.getActivity().sendBroadcast(intent);
			JSONObject obj = new JSONObject();
			obj.put("result", true);
			callbackContext.success(obj);
		}else{
			// Returning false lets Cordova treat the action as unknown. Every handled action
			// returns true, even when it answered through error.
			return false;
		}
		return true;
	}

}
