/*
 * Extends the base reply with the logged-in account, failure data and VIPCODE.
 */
package dlxx.framework.suger.http.login;

import dlxx.framework.suger.mode.AccountModel;

public class LoginResponse extends BaseResponse
{
	public AccountModel internalAccount;
	public String data;
	public String VIPCODE;
	
}
