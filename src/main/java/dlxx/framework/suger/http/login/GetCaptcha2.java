/*
 * Requests a captcha image with an empty JSON body and returns an ImageResponse holding the result
 * code, message, GUID and image data string.
 */
package dlxx.framework.suger.http.login;

import android.util.Log;

import dlxx.framework.suger.http.https.HttpDataBase;
import dlxx.framework.suger.util.FusionCode;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCaptcha2 extends HttpDataBase {
	private static final String TAG = "DLGetCaptcha2";

	private final String url = "user/getCheckImage2.do";
	protected String initUrl()	{
		Log.e(TAG,"initUrl() url="+FusionCode.Address.SG_HTTP_HOST_NAME + url);
		return FusionCode.Address.SG_HTTP_HOST_NAME + url;
	}
	
	protected String initBody() throws JSONException	{
		JSONObject json = new JSONObject();
		
		return json.toString();
	}
	
	@Override
	protected Object transferDataStr(String responseStr) {
		Log.e(TAG,responseStr);
		ImageResponse response = new ImageResponse();
		try {
			JSONObject result = new JSONObject(responseStr).getJSONObject("result");
			response.resultCode = result.getString("code");
			response.resultMsg = result.getString("msg");
			// GUID and io must both be present under data; if either is missing, the JSONException
			// is caught, those fields stay null, and the code and msg already read are kept.
			JSONObject data = result.getJSONObject("data");
			response.guid = data.getString("GUID");
			response.imageData = data.getString("io");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}
	
	public GetCaptcha2()
	{
	}
}
