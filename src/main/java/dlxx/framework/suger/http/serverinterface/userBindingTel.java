/*
 * Binds a phone number to a third-party account. It posts the union id, phone number, SMS check
 * code, type and app code as JSON to the app server, then reads result.code and result.msg into a
 * BaseResponse.
 */
package dlxx.framework.suger.http.serverinterface;

import dlxx.framework.suger.http.https.HttpDataBase;
import dlxx.framework.suger.http.login.BaseResponse;
import dlxx.framework.suger.util.FusionCode;
import dlxx.framework.suger.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方帐号绑定手机：提交验证码完成绑定
 */
public class userBindingTel extends HttpDataBase {

    private final String url = "extuser/userBindingTel.do";
    private static final String TAG = "userBindingTel";
    private String unionId;
    private String phoneNum;
    private String checkCode;
    private String regType;
    private String appCode;

    public userBindingTel(String unionId, String phoneNum, String checkCode, String regType,
            String appCode) {
        this.unionId = unionId;
        this.phoneNum = phoneNum;
        this.checkCode = checkCode;
        this.regType = regType;
        this.appCode = appCode;
    }

    @Override
    protected String initUrl() {
        return FusionCode.Address.APPSERVER + url;
    }

    @Override
    protected String initBody() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("unionId", unionId);
        json.put("phoneNum", phoneNum);
        json.put("checkCode", checkCode);
        // regType is sent under the key loginType, not under regType as in the code request.
        json.put("loginType", regType);
        json.put("appCode", appCode);
        return json.toString();
    }

    @Override
    protected Object transferDataStr(String responseStr) {
        Logger.d(TAG, "response = " + responseStr);
        BaseResponse response = new BaseResponse();
        JSONObject result;
        // A malformed reply is printed and the partly filled response is returned. If result is
        // missing, both fields stay at their initial values.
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
