/*
 * Registers an account by posting the phone number, pdmm and app code to the app server. It
 * returns a BaseResponse whose description carries the new user id on success.
 */
package dlxx.framework.suger.http.serverinterface;

import dlxx.framework.suger.http.https.HttpDataBase;
import dlxx.framework.suger.http.login.BaseResponse;
import dlxx.framework.suger.util.FusionCode;
import dlxx.framework.suger.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterExternalAccount extends HttpDataBase {

    private final String url = "extuser/registerAccount2.do";
    private static final String TAG = "getSmsRegisterCode";

    private String phoneNum;
    private String pdmm;
    private String appCode;

    public RegisterExternalAccount(String phoneNum, String pdmm, String appCode) {
        this.phoneNum = phoneNum;
        this.pdmm = pdmm;
        this.appCode = appCode;
    }

    @Override
    protected String initUrl() {
        return FusionCode.Address.APPSERVER + url;
    }

    @Override
    protected String initBody() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("phoneNum", phoneNum);
        json.put("pdmm", pdmm);
        json.put("appCode", appCode);
        return json.toString();
    }

    @Override
    protected Object transferDataStr(String responseStr) {
        Logger.d(TAG, "response = " + responseStr);
        BaseResponse response = new BaseResponse();
        JSONObject result;
        try {
            JSONObject json = (new JSONObject(responseStr));
            result = json.getJSONObject("result");
            response.resultCode = result.getString("code");
            response.resultDesc = result.getString("msg");
            // On "000000" the userId from result.data replaces the server message in resultDesc,
            // so callers read the new id from resultDesc. If data or userId is missing, getString
            // throws first and the original message is kept.
            if (response.resultCode.equals("000000")) {
                String userId = result.getJSONObject("data").getString("userId");
                response.resultDesc = userId;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }
}
