/*
 * Cordova plugin that opens the login, logout or registration screen for the web page and answers
 * it once the login screen returns. execute stores the callback in mcallback and starts the chosen
 * activity with its own request code through cordova.startActivityForResult, which routes the
 * result back to onActivityResult. Only the login request code sends an answer: success with the
 * id and name code of the last saved account, or an error. execute returns true for any action.
 */
package dlxx.framework.suger.plugins;

import android.app.Activity;
import android.content.Intent;

import dlxx.framework.Acticity.LoginActivity;
import dlxx.framework.Acticity.LoginMobileRegActivity;
import dlxx.framework.Acticity.LoginOutActivity;
import dlxx.framework.suger.mode.AccountModel;
import dlxx.framework.suger.util.SQLiteUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SugerStartLoginPlugin extends CordovaPlugin {
	/**
	 * Callback of the most recent execute call; a later call replaces it, so an activity result
	 * answers whichever page call came last.
	 */
	CallbackContext mcallback;
	int i = 0;
    private static final int GET_REGISTER_DATA = 10005;
	private static final int GET_LOGIN_OUT_DATA = 1004;
	private final static int  GET_LOGIN_DATA = 1001;
	public final static int  GET_LOGIN_DATA_SUCCESS = 1002;
	public final static int  GET_LOGIN_DATA_FAIL = 1003;
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		mcallback = callbackContext;
		if(action.equals("startactivity")){
			Intent in = new Intent();
			
			in.setClass(this.cordova.getActivity(), LoginActivity.class);
			this.cordova.startActivityForResult(this, in, GET_LOGIN_DATA);
		}
		else if(action.equals("LoginOut")){
			Intent in = new Intent();
			
			in.setClass(this.cordova.getActivity(), LoginOutActivity.class);
			this.cordova.startActivityForResult(this, in, GET_LOGIN_OUT_DATA);
		}
		else if(action.equals("Register")){
			Intent in = new Intent();
			in.setClass(this.cordova.getActivity(), LoginMobileRegActivity.class);
			this.cordova.startActivityForResult(this,in,GET_REGISTER_DATA);
		}
		return true;
	}
	
	 @Override 
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
		super.onActivityResult(requestCode, resultCode, intent);
        JSONObject json; 
    	// The last saved account is read for every result code; only a finished login (RESULT_OK)
    	// returns it.
    	AccountModel model = SQLiteUtils.getLastLoginAccounts();
        switch (requestCode)
        {
			case GET_LOGIN_DATA:// 登录
	        	// Succeeds only when the login screen returned RESULT_OK and a saved account
	        	// exists; a cancelled screen or an empty account store sends the login failure
	        	// message.
	        	if(model!= null && resultCode == Activity.RESULT_OK)
	        	{
		            json = new JSONObject();
		            try {
		                json.put("nameId", model.id);
		                json.put("nameCode", model.nameCode);

		            } catch (JSONException e) {
		            	 mcallback.error("登录失败");
		            }
		            
		            mcallback.success(json);
	        	}
	        	else
	        	{
	        		mcallback.error("登录失败");
	        	}
	        	break;
			default:
				break;
        }
    }

}
