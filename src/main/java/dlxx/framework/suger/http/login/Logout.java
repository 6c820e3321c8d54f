/*
 * Sends nameCode and userType as a JSON body to the logout endpoint and parses only the result
 * code and message into a BaseResponse.
 */
package dlxx.framework.suger.http.login;

import dlxx.framework.suger.http.https.HttpDataBase;
import dlxx.framework.suger.util.FusionCode;
import dlxx.framework.suger.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Logout extends HttpDataBase {
	private static final String TAG = "DLLogout";

	private final String url = "user/cancleLogin.do";
	private String nameCode;
	private int userType;


	protected String initUrl() {
	return FusionCode.Address.SG_HTTP_HOST_NAME + url;
}

	protected String initBody() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("nameCode", nameCode);
		json.put("userType", userType);
		return json.toString();
	}

	@Override
	protected Object transferDataStr(String responseStr) {
		Logger.d(TAG, "response = " + responseStr);
		BaseResponse response = new BaseResponse();
		try {
			// If the reply lacks result, code or msg, the exception is caught; fields read before
			// that point are kept and the rest stay empty strings.
			JSONObject result = new JSONObject(responseStr).getJSONObject("result");
			response.resultCode = result.getString("code");
			response.resultDesc = result.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	public Logout(String nameCode, int userType)	{
		this.nameCode = nameCode;
		this.userType = userType;
	}
}
