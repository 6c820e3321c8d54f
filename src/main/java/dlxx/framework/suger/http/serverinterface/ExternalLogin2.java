/*
 * Performs the account-and-password login request against the app server. initBody packs the name
 * code and pdmm into an AES-encrypted identiCode, adds the user type and autoLogin, and includes
 * checkCode and GUID only when they are non-empty. transferDataStr reads result.code and
 * result.msg. When the code is "000000" it builds an ExternalUserInfoModel from result.data,
 * stores its id in FusionField.accountID and saves it as the last login account through
 * SQLiteUtils.
 */
package dlxx.framework.suger.http.serverinterface;

import android.text.TextUtils;

import dlxx.framework.suger.http.https.HttpDataBase;
import dlxx.framework.suger.http.model.ExternalUserInfoModel;
import dlxx.framework.suger.http.response.ExternalLoginResponse;
import dlxx.framework.suger.manager.Cryptography.AES;
import dlxx.framework.suger.mode.AccountModel;
import dlxx.framework.suger.util.FusionCode;
import dlxx.framework.suger.util.FusionField;
import dlxx.framework.suger.util.Logger;
import dlxx.framework.suger.util.SQLiteUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalLogin2 extends HttpDataBase {

    private final String url = "extuser/userLoginV2.do";
    private static final String TAG = "LoginExternal";
    public String checkCode;
    public String guid;
    public String nameCode;
    public String pdmm;
    public int userType;
    public int autoLogin;

    /**
     * Leaves checkCode and guid null, so initBody leaves both keys out of the body.
     */
    public ExternalLogin2(String nameCode, String pdmm, int userType, int autoLogin) {
        this.nameCode = nameCode;
        this.pdmm = pdmm;
        this.userType = userType;
        this.autoLogin = autoLogin;
    }

    public ExternalLogin2(String nameCode, String pdmm, int userType, int autoLogin, String checkCode, String guid) {
        this.nameCode = nameCode;
        this.pdmm = pdmm;
        this.userType = userType;
        this.checkCode = checkCode;
        this.autoLogin = autoLogin;
        this.guid = guid;
    }

    @Override
    protected String initUrl() {
        return FusionCode.Address.APPSERVER + url;
    }

    @Override
    protected String initBody() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("identiCode", getLoginDesDecodeString(nameCode, pdmm));
        json.put("userType", userType);
        // Null or empty values are left out of the body rather than sent as empty strings.
        if (!TextUtils.isEmpty(checkCode)) {
            json.put("checkCode", checkCode);
        }
        if (!TextUtils.isEmpty(guid)) {
            json.put("GUID", guid);
        }
        json.put("autoLogin", autoLogin);
        return json.toString();
    }

    @Override
    public Object transferDataStr(String responseStr) {
        ExternalLoginResponse response = new ExternalLoginResponse();
        Logger.d(TAG, responseStr);
        try {
            // Malformed JSON or any missing key jumps to the catch below, but the response is
            // still returned. It keeps whatever code and message were read, and externalUser stays
            // null because it is assigned only after every user field has been read.
            JSONObject json = new JSONObject(responseStr);
            JSONObject result = json.getJSONObject("result");
            response.resultCode = result.getString("code");
            response.resultDesc = result.getString("msg");
            if ("000000".equals(response.resultCode)) {
                JSONObject jsonObject = result.getJSONObject("data");
                if (jsonObject != null) {
                    ExternalUserInfoModel user = new ExternalUserInfoModel();
                    // The global account id is set before the remaining fields are read, so it is
                    // already updated even if a later getString throws.
                    FusionField.accountID = jsonObject.getString("id");
                    user.userId = jsonObject.getString("id");
                    user.nameCode = jsonObject.getString("nameCode");
                    user.name = jsonObject.getString("name");
                    user.tel = jsonObject.getString("tel");
                    user.email = jsonObject.getString("email");
                    user.appStoreVersion = jsonObject.getString("appStoreVersion");
                    user.pic_url = jsonObject.getString("photoUrl");
                    // Password logins are recorded with login type 0, matching the "0" passed in
                    // the login-type position of the saved AccountModel below.
                    user.login_type = 0;
                    // Next the last login account is persisted, with pdmm AES-encrypted and
                    // autoLogin turned into a string.
                    response.externalUser = user;
                    // 记录上次登录的账号信息
                    SQLiteUtils.setLastLoginAccount(new AccountModel(user.userId, user.nameCode, user.name, AES.encrypt("YOUR_AES_KEY", pdmm), user.tel, user.email, "0", "", "", "", autoLogin + "", "1002", FusionCode.VERSION_TYPE + ""));
                }
            }
        } catch (JSONException e) {
            Logger.e(TAG, "JSONException error...");
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Builds a JSON object of nameCode, password, a random integer from 0 to 999 and the current
     * time in milliseconds, then AES-encrypts its text. For example, Math.random() returning
     * 0.4567 gives random "456". The random and timestamp values make the plaintext differ between
     * calls with the same credentials. Returns an empty string if building the JSON fails.
     */
    public static String getLoginDesDecodeString(String nameCode, String pwmm) {
        JSONObject json_E = new JSONObject();
        try {
            json_E.put("nameCode", nameCode);
            json_E.put("password", pwmm);
            json_E.put("random", "" + ((int) (Math.random() * 1000)));
            json_E.put("timestamp", "" + System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return AES.encrypt("YOUR_AES_KEY", json_E.toString());
    }
}
