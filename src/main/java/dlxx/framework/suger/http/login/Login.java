/*
 * Builds the account login request and turns a successful reply into an AccountModel, which is
 * also saved as the last login account. The three constructors choose the flavour: username and
 * password, username and password with a captcha code and GUID, or a third-party login by unionId.
 * transferDataStr reads this instance's loginType, unionId, autoLogin, userType and password when
 * it builds the account, so one instance must serve both the request and its reply.
 */
package dlxx.framework.suger.http.login;

import android.text.TextUtils;
import android.util.Log;

import dlxx.framework.suger.http.https.HttpDataBase;
import dlxx.framework.suger.manager.Cryptography.AES;
import dlxx.framework.suger.mode.AccountModel;
import dlxx.framework.suger.util.FusionCode;
import dlxx.framework.suger.util.Logger;
import dlxx.framework.suger.util.SQLiteUtils;
import dlxx.framework.suger.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends HttpDataBase{
	private static final String TAG = "DLLogin";
	
	public static int USERTYPE_PULBIC = 1000;
	public static int USERTYPE_INTERNAL = 1001;

	public static int LOGIN_TYPE_USR_PWD = 0;
	public static int LOGIN_TYPE_WEIXIN = 4;
	public static int LOGIN_TYPE_QQ = 5;
	public static int LOGIN_TYPE_WEIBO = 6;

	private final String url = "netplatform-web/service/appuser/userLogin.do";
	public String nameCode = "";
	public String password = "";
	public String unionId ;
	public int userType ;
	public int loginType ;
	public int autoLogin ;
	public String checkCode ;//验证码
	public String GUID ;//guid

	protected String initUrl()	{
		return FusionCode.Address.SG_HTTP_HOST_NAME + url;
	}
	
	protected String initBody() throws JSONException	{
		JSONObject json = new JSONObject();
		json.put("loginType", loginType);
		json.put("identiCode", StringUtil.getLoginDesDecodeString(nameCode,password,unionId));
		json.put("userType",userType);
		json.put("appCode", "3");

		// checkCode and GUID are sent only when non-empty, so the first and third constructors,
		// which set both to empty strings, send neither.
		if(!TextUtils.isEmpty(checkCode)){
			json.put("checkCode",checkCode);
		}
		if(!TextUtils.isEmpty(GUID)){
			json.put("GUID",GUID);
		}

		// autoLogin is 0 in the plain constructor and 1 in the captcha one, so both send it; the
		// third-party constructor sets -1, so the key is omitted.
		if(autoLogin >= 0)
			json.put("autoLogin", autoLogin);
		return json.toString();
	}
	
	@Override
	public Object transferDataStr(String responseStr) {
		Log.e(TAG,"transferDataStr() responseStr="+ responseStr);
		LoginResponse response = new LoginResponse();
		try {
			JSONObject json = new JSONObject(responseStr);
			JSONObject result = json.getJSONObject("result");
			response.resultCode = result.getString("code");
			response.resultDesc = result.getString("msg");
			if ("000000".equals(response.resultCode))
			{
				JSONObject jsonObject = result.getJSONObject("data");
				AccountModel internalAccount = new AccountModel();
				// SYS_ID is read from the result object itself, not from data, and stays unset
				// when absent.
				if (result.has("SYS_ID")) {
					internalAccount.SYSID = result.getString("SYS_ID");
				}
				internalAccount.id = jsonObject.getString("id");
				internalAccount.name = jsonObject.getString("name");
				internalAccount.nameCode = jsonObject.getString("nameCode");
				internalAccount.tel = jsonObject.getString("tel");
				internalAccount.email =jsonObject.getString("email");
				internalAccount.loginType = loginType + "";
				internalAccount.unionId = unionId;
				internalAccount.autoLogin = autoLogin + "";
				internalAccount.userType = userType + "";
				String temp = jsonObject.getString("allowedApp");
				if (temp!= null){
					//更新存储应用权限
					internalAccount.allowedAppList.clear();
					// A value of "12,15" yields the entries "12" and "15", while an empty string
					// yields one empty entry.
					String[] appIds = temp.split(",");
					if(appIds!=null && appIds.length>0){
						for(int i=0;i<appIds.length;i++){
							internalAccount.allowedAppList.add(appIds[i]);
						}
					}
				}
				// The stored copy holds the password AES-encrypted, not as typed; for third-party
				// logins the password is the empty field default.
				String passwordReverse = AES.encrypt("YOUR_AES_KEY",password);
				SQLiteUtils.setLastLoginAccount(new AccountModel(
						internalAccount.id,
						internalAccount.nameCode,
						internalAccount.name,
						passwordReverse,
						internalAccount.tel,
						internalAccount.email,
						internalAccount.loginType,
						internalAccount.unionId,
						internalAccount.nickName,
						internalAccount.headUrl,
						internalAccount.autoLogin,
						internalAccount.userType,
						internalAccount.SYSID));
				response.internalAccount = internalAccount;
				Log.e(TAG,"111");
			}
			else
			{
				// On any other code, data is kept as a string; if it is missing, the JSONException
				// is caught and only code and message are returned.
				response.data = result.getString("data");
			}
		} catch (JSONException e) {
			Logger.e(TAG, "JSONException error...");
			e.printStackTrace();
		}
		return response;
	}
	
	public Login(String nameCode, String password)	{
		this.nameCode = nameCode;
		this.password = password;
		this.unionId = "";
		this.userType = USERTYPE_PULBIC;
		this.loginType = LOGIN_TYPE_USR_PWD;
		this.autoLogin = 0 ;
		this.checkCode = "" ;
		this.GUID = "" ;

	}
	public Login(String nameCode, String password,int loginType,String checkCode,String GUID)	{
		this.nameCode = nameCode;
		this.password = password;
		this.loginType = loginType;
		this.unionId = "";
		this.userType = USERTYPE_PULBIC;
		this.autoLogin = 1 ;
		this.checkCode = checkCode ;
		this.GUID = GUID ;

	}
	/**
	 * nameCode and password keep their empty-string field defaults, so identiCode is derived from
	 * empty name and password and the given unionId.
	 */
	public Login(int loginType, String unionId)	{//第三方登陆
		this.unionId = unionId;
		this.userType = USERTYPE_PULBIC;
		this.loginType = loginType;
		this.autoLogin = -1 ;
		this.checkCode = "" ;
		this.GUID = "" ;
	}
}
