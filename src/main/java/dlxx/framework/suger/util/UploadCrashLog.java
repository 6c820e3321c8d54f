/*
 * Uploads one log file to user/uploadCrashLog.do under SG_HTTP_HOST_NAME. The body is written by
 * hand as a single part: opening boundary, part headers naming the field file, the raw file bytes,
 * then the closing boundary; the reply is read only on HTTP 200 and parsed as JSON for
 * result.code.
 */
package dlxx.framework.suger.util;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import dlxx.framework.suger.http.https.HttpConnectionManager;

/**
 * 上报日志文件：以multipart表单POST到后台，返回应答的结果码，失败时返回null
 */
public class UploadCrashLog {

	private static final String TAG = "UploadCrashLog";
	/**
	 * Computed once at class load from the current time in hex, so every upload in one process
	 * shares it.
	 */
	private static final String BOUNDARY = "----dlxxlog" + Long.toHexString(System.currentTimeMillis());

	public static String uploadFile(File file) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = HttpConnectionManager.getHttpConnection(FusionCode.Address.SG_HTTP_HOST_NAME
					+ "user/uploadCrashLog.do");
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			conn.setRequestProperty("deviceId", DeviceUtil.getDeviceId());
			conn.setRequestProperty("User-Agent", FusionField.userAgent);
			OutputStream out = conn.getOutputStream();
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: text/plain\r\n\r\n").getBytes("UTF-8"));
			in = new FileInputStream(file);
			FileManager.CopyStream(in, out);
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			// Closing the output completes the request body before getResponseCode waits for the
			// reply.
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			FileManager.CopyStream(conn.getInputStream(), body);
			// A reply missing result or code throws JSONException, which the catch below also
			// turns into null.
			return new JSONObject(body.toString("UTF-8")).getJSONObject("result").getString("code");
		} catch (Exception e) {
			Logger.e(TAG, "upload log failed: " + e);
			return null;
		} finally {
			Util.safeClose(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
