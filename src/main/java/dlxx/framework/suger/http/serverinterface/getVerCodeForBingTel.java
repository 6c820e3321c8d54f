/*
 * Builds a request for a phone verification code. The URL is the app server address plus a fixed
 * path, and the body is JSON holding phoneNum and regType. The code and msg from the reply's
 * result object fill a BaseResponse.
 */
package dlxx.framework.suger.http.serverinterface;

import dlxx.framework.suger.http.https.HttpDataBase;
import dlxx.framework.suger.http.login.BaseResponse;
import dlxx.framework.suger.util.FusionCode;
import dlxx.framework.suger.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方帐号绑定手机：获取短信验证码
 */
public class getVerCodeForBingTel extends HttpDataBase {

    private final String url = "extuser/getVerCodeForBingTel.do";
    private static final String TAG = "getVerCodeForBingTel";
    private String phoneNum;
    private String regType;

    public getVerCodeForBingTel(String phoneNum, String regType) {
        this.phoneNum = phoneNum;
        this.regType = regType;
    }

    @Override
    protected String initUrl() {
        return FusionCode.Address.APPSERVER + url;
    }

    @Override
    protected String initBody() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("phoneNum", phoneNum);
        json.put("regType", regType);
        return json.toString();
    }

    @Override
    protected Object transferDataStr(String responseStr) {
        Logger.d(TAG, "response = " + responseStr);
        BaseResponse response = new BaseResponse();
        JSONObject result;
        // A parse failure is only printed, and the response is still returned. Fields not yet
        // reached keep their initial values, e.g. a reply without msg still carries its code.
        try {
            JSONObject json = (new JSONObject(responseStr));
            result = json.getJSONObject("result");
            response.resultCode = result.getString("code");
            response.resultDesc = result.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

}
