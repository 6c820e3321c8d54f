/*
 * Response for an app detail request: an AppModel plus the developer name, a login flag and a list
 * of introduction lines. The constructor creates the model, an empty developer string and an empty
 * list, so parsers can fill them directly without null checks.
 */
package dlxx.framework.suger.http.response;

import dlxx.framework.suger.http.model.AppModel;

import java.util.ArrayList;

public class ProgrameDetailResponse extends BaseResponse {

    public AppModel model;

    public int isLogin;

    public String developer;

    public ArrayList<String> contentList;

    public ProgrameDetailResponse() {
        model = new AppModel();
        developer = "";
        contentList = new ArrayList<String>();
    }

}
