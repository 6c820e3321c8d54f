/*
 * Opens the dialer with a number filled in, or places a call directly, using the number passed as
 * the first argument. execute sends the two actions to executeGoToDial and executeGoToCall, which
 * make the same checks and report failures as PhoneError int codes through the callback. Unknown
 * actions return false.
 */
package dlxx.framework.suger.plugins;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import dlxx.framework.suger.util.Logger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class PhoneCordovaPlugin extends CordovaPlugin {
	
	private static final String TAG = PhoneCordovaPlugin.class.getSimpleName();

	private final static String ACTION_GO_TO_DIAL = "action_go_to_dial";
	private final static String ACTION_CALLING 	  = "action_calling";

	/**
	 * These codes reach JS as the int argument of callbackContext.error.
	 */
	interface PhoneError {
		int ARGS_IS_NULL                        		= 1;
		int ARGS_PHONE_NUMBER_IS_EMPTY  		= 2;
		int INNER_ERROR										= 3;
		int JSON_EXCEPTION									= 4;
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		
		Logger.d(TAG,"execute() action:" + action);

		boolean actionIsValidate = true;
		
		if (ACTION_GO_TO_DIAL.equals(action)) {
			executeGoToDial(args, callbackContext);
		}else if (ACTION_CALLING.equals(action)) {
			executeGoToCall(args , callbackContext);
		}else {
			actionIsValidate = false;
			Logger.d(TAG,"execute() invalidate action...");
		}

		return actionIsValidate;
	}

	/**
	 * 执行跳转到拨号界面
	 */
	private void executeGoToDial(JSONArray args, CallbackContext callbackContext) {
		Logger.d(TAG,"executeGoToDial()");
		
		try {
			// Null args give code 1, a missing first element throws JSONException for code 4, an
			// empty number gives 2, and a missing cordova or activity gives 3.
			if (null == args) {
				callbackContext.error(PhoneError.ARGS_IS_NULL);
			}else {
				String phoneNumber = args.getString(0);
				
				// TextUtils.isEmpty treats both null and "" as empty.
				if (!TextUtils.isEmpty(phoneNumber)) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					// The number is joined to "tel:" unencoded, so it must already be in a form
					// Uri.parse accepts.
					intent.setData(Uri.parse("tel:" + phoneNumber));
					
					if (null == cordova || null == cordova.getActivity()) {
						callbackContext.error(PhoneError.INNER_ERROR);
					}else {
						// Success is reported before the activity is started, so JS hears success
						// even if startActivity then throws.
						callbackContext.success("执行跳转成功...");
						cordova.getActivity().startActivity(intent);
					}
					
				}else {
					callbackContext.error(PhoneError.ARGS_PHONE_NUMBER_IS_EMPTY);
				}
				
			}
		} catch (JSONException e) {
			callbackContext.error(PhoneError.JSON_EXCEPTION);
			Logger.e(TAG,e.getMessage());
		} 
	}
	
	private void executeGoToCall(JSONArray args, CallbackContext callbackContext) {
		Logger.d(TAG,"executeGoToCall()");
		
		try {
			if (null == args) {
				callbackContext.error(PhoneError.ARGS_IS_NULL);
			}else {
				String phoneNumber = args.getString(0);
				
				if (!TextUtils.isEmpty(phoneNumber)) {
					Intent intent = new Intent();
					// ACTION_CALL places the call without a dialer step and needs the CALL_PHONE
					// permission; when it starts, no success result is sent, unlike the dial
					// action.
					intent.setAction(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:" + phoneNumber));
					
					if (null == cordova || null == cordova.getActivity()) {
						callbackContext.error(PhoneError.INNER_ERROR);
					}else {
						cordova.getActivity().startActivity(intent);
					}
					
				}else {
					callbackContext.error(PhoneError.ARGS_PHONE_NUMBER_IS_EMPTY);
				}
				
			}
		} catch (JSONException e) {
			callbackContext.error(PhoneError.JSON_EXCEPTION);
			Logger.e(TAG,e.getMessage());
		} 
	}
}
