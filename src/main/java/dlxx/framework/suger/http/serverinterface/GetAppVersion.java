/*
 * Asks the SG host for the latest app version and maps result.data into a CheckAppVersionResponse.
 * The request sends fixed appStoreFlag and osType values together with the build's VERSION_TYPE
 * and APK_VERSION_CODE.
 */
package dlxx.framework.suger.http.serverinterface;

import dlxx.framework.suger.http.https.HttpDataBase;
import dlxx.framework.suger.http.response.CheckAppVersionResponse;
import dlxx.framework.suger.util.FusionCode;
import dlxx.framework.suger.util.FusionField;
import dlxx.framework.suger.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 检查新版本
 */
public class GetAppVersion extends HttpDataBase {

    private final String url = "app/getAppVersion.do";

    public GetAppVersion() {
    }

    @Override
    protected String initUrl() {
        return FusionCode.Address.SG_HTTP_HOST_NAME + url;
    }

    @Override
    protected String initBody() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("appStoreFlag", 1);
        json.put("osType", 2);
        json.put("userType", FusionCode.VERSION_TYPE);
        json.put("curVersion", FusionField.APK_VERSION_CODE);

        return json.toString();
    }

    @Override
    protected Object transferDataStr(String responseStr) {

        CheckAppVersionResponse checkAppVersionResp = new CheckAppVersionResponse();

        try {
            JSONObject json = new JSONObject(responseStr);
            Logger.d("DLGetAppVersion resp =>" + responseStr);
            JSONObject result = json.getJSONObject("result");

            checkAppVersionResp.resultCode = result.getString("code");
            checkAppVersionResp.resultDesc = result.getString("msg");

            // The data block is read whatever the result code is. If it or any listed key is
            // missing, the catch leaves the later fields at their defaults while the code and
            // message stay set.
            JSONObject data = result.getJSONObject("data");
            checkAppVersionResp.version = data.getString("version");
            // Numeric fields are read as doubles and narrowed to float.
            checkAppVersionResp.fileId = (float) data.getDouble("fileId");
            checkAppVersionResp.score = (float) data.getDouble("score");
            checkAppVersionResp.description = data.getString("description");
            checkAppVersionResp.languages = data.getString("languages");
            checkAppVersionResp.updateDate = data.getString("updateDate");
            checkAppVersionResp.company = data.getString("company");
            checkAppVersionResp.hashValue = data.getString("hashValue");
            checkAppVersionResp.path = data.getString("path");
            // isUpdate is set to the constant 2 once parsing reaches this line, not taken from the
            // response; if an earlier key was missing it stays 0.
            checkAppVersionResp.isUpdate = 2;
            // The update text comes from the "updateDesc" key, not "updateContent".
            checkAppVersionResp.updateContent = data.getString("updateDesc");
            checkAppVersionResp.versionName = data.getString("versionName");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return checkAppVersionResp;
    }

}
