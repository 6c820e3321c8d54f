/*
 * Carries a parsed captcha reply: result code, message, GUID and image data.
 */
package dlxx.framework.suger.http.login;

public class ImageResponse  {
	public String resultCode;
	public String resultMsg;
	public String guid;
	public String imageData;
	public String checkCode;
	
}
