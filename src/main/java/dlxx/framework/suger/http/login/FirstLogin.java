/*
 * Builds the request that posts an encoded login identity and a user type to the SMS message
 * endpoint, then parses the reply into a LoginResponse. The constructor fills nameCode, pwmm and
 * userType, which initBody reads, so they must be set before the body is built.
 */
package dlxx.framework.suger.http.login;

import dlxx.framework.suger.http.https.HttpDataBase;
import dlxx.framework.suger.util.FusionCode;
import dlxx.framework.suger.util.Logger;
import dlxx.framework.suger.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstLogin extends HttpDataBase {
	private static final String TAG = "FirstLogin";
	public String nameCode;
	public String pwmm;
	public int userType;
	
	private final String url = "user/sendSMSMessageV2.do";
	private final static int SMS_LOGIN = 2;

	protected String initUrl(){
		return FusionCode.Address.SG_HTTP_HOST_NAME + url;
	}
	
	protected String initBody() throws JSONException{
		JSONObject json = new JSONObject();
		// identiCode is derived by StringUtil from nameCode and pwmm, with an empty third
		// argument.
		json.put("identiCode", StringUtil.getLoginDesDecodeString(nameCode, pwmm, ""));
		json.put("userType",userType);
		return json.toString();
	}
	
	@Override
	public Object transferDataStr(String responseStr) {
		
		LoginResponse response = new LoginResponse();
		
		Logger.d(TAG, responseStr);
		try {
			JSONObject result = new JSONObject(responseStr).getJSONObject("result");
			response.resultCode = result.getString("code");
			response.resultDesc = result.getString("msg");
			
			// VIPCODE is read only on code 000000 and falls back to an empty string when absent;
			// on a parse failure the response is returned as filled so far.
			if ("000000".equals(response.resultCode))
			{
				response.VIPCODE = result.optString("VIPCODE","");
			}
		} catch (JSONException e) {
			Logger.e(TAG, "JSONException error...");
			e.printStackTrace();
		}
		return response;
	}
	
	public FirstLogin(String nameCode,String pwmm,int userType)
	{
		this.nameCode = nameCode;
		this.pwmm = pwmm;
		this.userType = userType;
	}
}
