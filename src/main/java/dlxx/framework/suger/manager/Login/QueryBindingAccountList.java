/*
 * Request for the extuser/getAccountList.do endpoint that sends userId and userType as JSON and
 * parses the reply into a QueryBindingAccountListResponse. The reply holds categories, each with
 * its own list of bound accounts, and only a "000000" result code leads to that nested parsing.
 */
package dlxx.framework.suger.manager.Login;

import android.util.Log;

import dlxx.framework.suger.http.https.HttpDataBase;
import dlxx.framework.suger.util.FusionCode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryBindingAccountList extends HttpDataBase {

	private final String url = "extuser/getAccountList.do";
	private final static String TAG = "QueryBindingInfo";

	public String userId;
	public String userType;

	public QueryBindingAccountList(String userId, String userType) {
		super();
		this.userId = userId;
		this.userType = userType;
	}

	@Override
	protected String initUrl() {
		return FusionCode.Address.APPSERVER + url;
	}

	@Override
	protected String initBody() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("userId", userId);
		json.put("userType", userType);
		return json.toString();
	}

	@Override
	protected Object transferDataStr(String str) {
		Log.e(TAG, "transferDataStr() responseStr=" + str);
		QueryBindingAccountListResponse response = new QueryBindingAccountListResponse();
		try {
			JSONObject jsObject = new JSONObject(str);
			JSONObject result = jsObject.getJSONObject("result");
			response.resultCode = result.getString("code");
			response.resultDesc = result.getString("msg");
			// Any other code leaves typeCount at 0 and infos as the empty list made by the
			// constructor.
			if (response.resultCode.equals("000000")) {
				Log.e(TAG, "transferDataStr() SUCCESS!");
				response.typeCount = result.getInt("typeCount");
				
				JSONArray data = result.getJSONArray("data");
				ArrayList<BindingCategoryModel> bindingCategoryList = new ArrayList<BindingCategoryModel>();
				// Loops over typeCount entries, not data.length(). If typeCount is larger,
				// getJSONObject throws and the exception is caught below; infos then stays empty
				// while resultCode still reads "000000".
				for (int i = 0; i < response.typeCount; i++) {
					JSONObject jsonObj = data.getJSONObject(i);
					
					BindingCategoryModel categoryModel = new BindingCategoryModel();
					// The numeric code and id are read with getInt and stored as decimal strings,
					// so 7 becomes "7".
					categoryModel.categoryCode = String.valueOf(jsonObj.getInt("code"));
					categoryModel.categoryName = jsonObj.getString("name");
					
					
					JSONArray jsonArray = jsonObj.getJSONArray("list");
					ArrayList<BindingUserInfoModel> userInfolist = new ArrayList<BindingUserInfoModel>();
					//解析data数组中的list中的列表
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject jObject = jsonArray.getJSONObject(j);
						BindingUserInfoModel userInfoModel = new BindingUserInfoModel();
						userInfoModel.id = String.valueOf(jObject.getInt("id"));
						userInfoModel.account = jObject.getString("account");
						userInfoModel.accountType = jObject.getString("atype");
						userInfoModel.accountTypeName = jObject.getString("atypeName");
						userInfoModel.nickName = jObject.getString("nickName");
						// isDefault is kept as whatever string the server sends, with no
						// conversion to boolean here.
						userInfoModel.isDefault = jObject.getString("isDefault");
					
						userInfolist.add(userInfoModel);
					}
					
					categoryModel.bindingUserList = userInfolist;
					bindingCategoryList.add(categoryModel);
				}			
				response.infos = bindingCategoryList;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	
}
