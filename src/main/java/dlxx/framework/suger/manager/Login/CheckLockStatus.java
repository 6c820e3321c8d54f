/*
 * Request that asks the application server about the device lock: the URL is the server base
 * address plus a fixed path, and the body is an empty string. transferDataStr reduces the JSON
 * reply to the string under result.code, e.g. {"result":{"code":"000000"}} gives "000000". A reply
 * that is not JSON or lacks those keys is logged and yields null.
 */
package dlxx.framework.suger.manager.Login;

import android.util.Log;

import dlxx.framework.suger.http.https.HttpDataBase;
import dlxx.framework.suger.util.FusionCode;
import dlxx.framework.suger.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：检查手机锁定状态
 *
 */
public class CheckLockStatus extends HttpDataBase {
    private final String url = "user/checkDeviceLocked.do";

    public CheckLockStatus() {

    }

    @Override
    protected String initUrl() {
        return FusionCode.Address.APPSERVER + url;
    }

    @Override
    protected String initBody() throws JSONException {
        return "";
    }

    @Override
    protected Object transferDataStr(String responseStr) {
        String code = null;
        Log.e("devlog", "transferDataStr() responseStr=" + responseStr);

        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            Logger.d("DLCheckLockStatus =>" + responseStr);
            JSONObject result = jsonObject.getJSONObject("result");
            code = result.getString("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }
}
