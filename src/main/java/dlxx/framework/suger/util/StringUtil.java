/*
 * Builds encrypted login identity strings and strips path sequences from strings.
 */
package dlxx.framework.suger.util;

import dlxx.framework.suger.manager.Cryptography.AES;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {

	/**
	 * 登录身份串：帐号、密码与第三方标识加随机数和时间戳，AES加密
	 */
	public static String getLoginDesDecodeString(String nameCode, String pwmm, String unionId) {
		JSONObject json_E = new JSONObject();
		try {
			json_E.put("nameCode", nameCode);
			json_E.put("password", pwmm);
			json_E.put("unionId", unionId);
			// The random value, 0 to 999, and the millisecond timestamp make the plaintext differ
			// on every call, even for identical credentials.
			json_E.put("random", "" + ((int) (Math.random() * 1000)));
			json_E.put("timestamp", "" + System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return AES.encrypt("YOUR_AES_KEY", json_E.toString());
	}

	/**
	 * 第三方登录身份串
	 */
	public static String getLoginDesDecodeString2(String unionId) {
		return getLoginDesDecodeString("", "", unionId);
	}

	/**
	 * 路径串交给文件接口前的校验：去掉空字符与上级目录跳转
	 */
	public static String getString4FortifyCheck(String str) {
		if (str == null) {
			return null;
		}
		// NUL characters go first, so "..", a NUL, then "/x" becomes "../x" and then "x"; "a/../b"
		// becomes "a/b".
		return str.replace("\0", "").replace("../", "");
	}
}
