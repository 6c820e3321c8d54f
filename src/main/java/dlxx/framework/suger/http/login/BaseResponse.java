/*
 * Holds a result code and message, both defaulting to empty strings.
 */
package dlxx.framework.suger.http.login;

public class BaseResponse
{
	public String resultCode = "";
	public String resultDesc = "";
}
