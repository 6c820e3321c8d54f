/*
 * Performs one blocking GET with 15-second connect and read timeouts and decodes the whole body as
 * UTF-8, so it must not run on the main thread.
 */
package dlxx.framework.suger.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	/**
	 * GET请求，返回应答正文；失败或非200时返回null
	 */
	public static String httpsGet(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Checked before getInputStream; any status other than 200, even another 2xx code,
			// yields null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FileManager.CopyStream(in, out);
			return out.toString("UTF-8");
		} catch (Exception e) {
			Logger.e("HttpUtil", "httpsGet error: " + e.getMessage());
			return null;
		} finally {
			Util.safeClose(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
