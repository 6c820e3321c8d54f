/*
 * Holds external user profile fields; every string defaults to empty and login_type to 0.
 */
package dlxx.framework.suger.http.model;

public class ExternalUserInfoModel {
	public String userId = "";
	public String nameCode = "";
	public String name = "";
	public String tel = "";
	public String email = "";
	public String appStoreVersion = "";
	public int login_type = 0;
	public String pic_url = "";
	public String MMAMID = "";
	public String wxopenid = "";
	public String qqopenid = "";
	public String sinaopenid = "";
}
