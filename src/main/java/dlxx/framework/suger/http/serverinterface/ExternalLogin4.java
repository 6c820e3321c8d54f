/*
 * Performs the third-party login request, keyed by the union id taken from a BaseLogin. The
 * constructor copies the login type, union id, head image URL and nickname from the BaseLogin.
 * initBody sends only the encoded union id, appCode and loginType, while the head URL and nickname
 * are kept for the saved account record. transferDataStr parses result.code and result.msg. On
 * "000000" it builds the user from result.data, updates FusionField.accountID and saves the last
 * login account; on "1000044" it replaces the message with a fixed text.
 */
package dlxx.framework.suger.http.serverinterface;

import android.util.Log;

import dlxx.framework.suger.http.https.HttpDataBase;
import dlxx.framework.suger.http.model.ExternalUserInfoModel;
import dlxx.framework.suger.http.response.ExternalLoginResponse;
import dlxx.framework.suger.mode.AccountModel;
import dlxx.framework.suger.mode.BaseLogin;
import dlxx.framework.suger.util.FusionCode;
import dlxx.framework.suger.util.FusionField;
import dlxx.framework.suger.util.Logger;
import dlxx.framework.suger.util.SQLiteUtils;
import dlxx.framework.suger.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalLogin4 extends HttpDataBase {

    private static final String TAG = "ExternalLogin4";
    private final String url = "extuser/userLoginV4.do";
    public int appCode;
    public int loginType;
    public String headUrl;
    public String key;
    public String nickName;

    public ExternalLogin4(int appCode, BaseLogin baseLogin) {
        this.appCode = appCode;
        this.loginType = baseLogin.mLoginType;
        this.key = baseLogin.mUnionId;
        this.headUrl = baseLogin.mHeadUrl;
        this.nickName = baseLogin.mNickName;
    }

    @Override
    protected String initUrl() {
        return FusionCode.Address.APPSERVER + url;
    }

    @Override
    protected String initBody() throws JSONException {
        JSONObject json = new JSONObject();
        // identiCode carries only the union id; no password is sent in this request.
        json.put("identiCode", StringUtil.getLoginDesDecodeString2(key));
        json.put("appCode", appCode);
        json.put("loginType", loginType);
        return json.toString();
    }

    @Override
    public Object transferDataStr(String responseStr) {
        ExternalLoginResponse response = new ExternalLoginResponse();
        Log.e(TAG, "transferDataStr() responseStr=" + responseStr);
        try {
            JSONObject json = new JSONObject(responseStr);
            JSONObject result = json.getJSONObject("result");
            response.resultCode = result.getString("code");
            response.resultDesc = result.getString("msg");
            if ("000000".equals(response.resultCode)) {
                JSONObject jsonObject = result.getJSONObject("data"); // 返回用户登录信息
                Log.e(TAG, "transferDataStr() jsonObject=" + jsonObject);
                if (jsonObject != null) {
                    ExternalUserInfoModel user = new ExternalUserInfoModel();
                    FusionField.accountID = jsonObject.getString("id");
                    user.userId = jsonObject.getString("id");
                    user.nameCode = jsonObject.getString("nameCode");
                    user.name = jsonObject.getString("name");
                    user.tel = jsonObject.getString("tel");
                    user.email = jsonObject.getString("email");
                    user.appStoreVersion = jsonObject.getString("appStoreVersion");
                    // The user keeps the login type from the BaseLogin instead of the fixed 0 used
                    // by the password login.
                    user.login_type = loginType;
                    // MMAMID is required: getString throws if it is missing, which sends control
                    // to the catch with externalUser still null. The three open ids use optString
                    // and become empty strings when absent.
                    user.MMAMID = jsonObject.getString("MMAMID");
                    user.wxopenid = jsonObject.optString("wxopenid");
                    user.qqopenid = jsonObject.optString("qqopenid");
                    user.sinaopenid = jsonObject.optString("sinaopenid");
                    // The saved account has an empty password slot and an empty autoLogin. It
                    // stores the login type, union id, nickname and head URL instead.
                    response.externalUser = user;
                    // 记录上次登录的账号信息
                    SQLiteUtils.setLastLoginAccount(new AccountModel(user.userId, user.nameCode, user.name, "", user.tel, user.email, loginType + "", key, nickName, headUrl, "", "1002", FusionCode.VERSION_TYPE + ""));
                }
            } else if ("1000044".equals(response.resultCode)) { // 未绑定账号
                // Only the description changes here; resultCode stays "1000044" for callers to
                // test.
                response.resultDesc = "未绑定帐号";
            }
        } catch (JSONException e) {
            Logger.e(TAG, "JSONException error...");
            e.printStackTrace();
        }
        return response;
    }
}
