/*
 * Fetches the detail record of one fixed app, whose id and app code are held in fields, from the
 * SG host and maps it into a ProgrameDetailResponse. transferDataStr fills the response's AppModel
 * field by field and turns the type id into a numeric type. It also prefixes relative download
 * paths with the download host and copies the introduction lines into contentList. Unlike the
 * other parsers here, a JSONException makes it return null, so callers must handle a null result.
 */
package dlxx.framework.suger.http.serverinterface;

import android.text.TextUtils;

import dlxx.framework.suger.http.https.HttpDataBase;
import dlxx.framework.suger.http.response.ProgrameDetailResponse;
import dlxx.framework.suger.util.FusionCode;
import dlxx.framework.suger.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHtmlVersion extends HttpDataBase {

    private String id = "11103817";
    private String appCode = "news_0603";

    public GetHtmlVersion() {
    }

    @Override
    protected String initUrl() {
        return FusionCode.Address.SG_HTTP_HOST_NAME + "category/detailV2.do";
    }

    @Override
    protected String initBody() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("appid", id);
        json.put("appcode", appCode);

        return json.toString();
    }

    @Override
    protected Object transferDataStr(String responseStr) {
        Logger.e("", responseStr);
        ProgrameDetailResponse response = new ProgrameDetailResponse();
        try {
            // Only the code is copied from result; msg is not read, so resultDesc keeps its empty
            // default.
            JSONObject json = (new JSONObject(responseStr)).getJSONObject("result");
            response.resultCode = json.getString("code");

            json = json.getJSONObject("data");
            response.model.app_id = json.getString("appId");
            response.model.app_name = json.getString("appName");
            // Worked values: "10021" is cut to its first four characters and parsed as 1002, "12"
            // parses as 12, and an empty typeId gives 1000. The full typeId string is still stored
            // as category below.
            if (!TextUtils.isEmpty(json.getString("typeId"))) {
                String typeId = json.getString("typeId");
                if (typeId.length() < 4) {
                    response.model.type = Integer.parseInt(typeId);
                } else {
                    response.model.type = Integer.parseInt(typeId.substring(0, 4));
                }
            } else {
                response.model.type = 1000;
            }
            response.model.category = json.getString("typeId");
            response.model.descrip = json.getString("summary");
            response.model.update_url = json.getString("path");
            response.model.hash = json.getString("hash_value");
            response.model.size = json.getString("filesize");
            response.model.issg = json.getString("issg");
            // A blank or whitespace-only issg counts as missing here.
            if (response.model.issg == null || response.model.issg.trim().equals("")) {
                // 默认为0
                response.model.issg = "0";
            }
            // pro_code comes from the global FusionCode.roleCode, not from the response.
            response.model.pro_code = FusionCode.roleCode;
            response.model.appCode = json.getString("appCode");

            // starLevel is parsed in its own try, so a missing or non-integer value only leaves
            // totalStars unchanged instead of discarding the whole response.
            try {
                response.model.totalStars = json.getInt("starLevel");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(response.model.update_url)) {
                // A path that does not contain the download host counts as relative: for example
                // "apps/a.apk" becomes DOWNLOAD_SERVER_HOST followed by "apps/a.apk". An empty
                // path is left as is.
                if (!response.model.update_url.contains(FusionCode.Address.DOWNLOAD_SERVER_HOST)) {
                    // 下载路径为相对路径
                    response.model.update_url = FusionCode.Address.DOWNLOAD_SERVER_HOST + response.model.update_url;
                }
            }

            response.model.icon = json.getString("iconurl");
            response.model.version = json.getString("version");
            response.model.version_name = json.getString("version_name");
            response.developer = json.getString("company");
            // isLogin is fixed at 0 for this request.
            response.isLogin = 0;

            // The introduce array is required. Its entries are appended in order, and an empty
            // array leaves contentList empty.
            JSONArray jsa = json.getJSONArray("introduce");
            for (int i = 0; i < jsa.length(); i++) {
                response.contentList.add(jsa.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            response = null;
        }

        return response;
    }

}
