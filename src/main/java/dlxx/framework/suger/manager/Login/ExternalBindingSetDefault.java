/*
 * Request object for the extuser/setDefault.do endpoint on the application server: its four public
 * fields become the JSON body, and the reply's result code and message are copied into a
 * BaseResponse.
 */
package dlxx.framework.suger.manager.Login;

import dlxx.framework.suger.http.https.HttpDataBase;
import dlxx.framework.suger.http.login.BaseResponse;
import dlxx.framework.suger.util.FusionCode;
import dlxx.framework.suger.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalBindingSetDefault extends HttpDataBase {
	private final String url = "extuser/setDefault.do"; 
	private final static String TAG = "ExternalBindingSetDefault";
	
	
	public String userId; 
	public String account;
	public String atype;
	public String userType;
	

	public ExternalBindingSetDefault(String userId, String account, String atype, String userType) {
		super();
		this.userId = userId;
		this.account = account;
		this.atype = atype;
		this.userType = userType;
	}


	@Override
	protected String initUrl() {
		return FusionCode.Address.APPSERVER + url;
	}


	@Override
	protected String initBody() throws JSONException {

		JSONObject json = new JSONObject();
		json.put("userId", userId);
		json.put("atype", atype);
		json.put("account", account);
		json.put("userType", userType);
		return json.toString();
	}


	@Override
	public Object transferDataStr(String str) {
		BaseResponse response = new BaseResponse();
		Logger.d(TAG, str);
		try {
			JSONObject jsObject = new JSONObject(str);
			JSONObject result = jsObject.getJSONObject("result");
			response.resultCode = result.getString("code");
			response.resultDesc = result.getString("msg");
		} catch (JSONException e) {
			Logger.e(TAG, "JSONException error...");
			e.printStackTrace();
		}
			
		return response;
	}

	

}
