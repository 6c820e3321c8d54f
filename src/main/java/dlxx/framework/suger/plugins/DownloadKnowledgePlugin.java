/*
 * Lets the WebView download a URL into a folder under external storage, and later open a stored
 * file with another app, reporting outcomes as integer codes through the callback. startDownload
 * checks its arguments on the calling thread, then hands executeDownload to Cordova's thread pool.
 * That method checks the path, prepares the target file, opens an HTTP or HTTPS connection with
 * hash headers built by addHttpHeaders and sortAndCalHash, and streams the body through
 * copyStream. Both actions pass caller-supplied path parts through isInsideDirectory so the file
 * stays beneath the storage root.
 */
package dlxx.framework.suger.plugins;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import dlxx.framework.suger.http.https.HttpConnectionManager;
import dlxx.framework.suger.manager.Cryptography.MD5;
import dlxx.framework.suger.util.DeviceUtil;
import dlxx.framework.suger.util.FusionField;
import dlxx.framework.suger.util.IntentBuilder;
import dlxx.framework.suger.util.Logger;
import dlxx.framework.suger.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 应用知识库下载plugin
 */
public class DownloadKnowledgePlugin extends CordovaPlugin {

	private static final String TAG = DownloadKnowledgePlugin.class
			.getSimpleName();

	/**
	 * Codes sent to the JavaScript callback: -1 for bad arguments, 0 for success, and 999 and
	 * above for runtime failures.
	 */
	private static final int PARAM_ERROR = -1;
	private static final int OPERATION_SUCCESS = 0;
	private static final int DOWNLOAD_INNER_ERROR = 999;
	private static final int DOWNLOAD_ERROR = 1000;
	private static final int SDCARD_UNAVAILABLE = 1001;
	private static final int WRITE_FILE_ERROR = 1002;
	private static final int FILE_NOT_EXIST = 1003;

	private static final String ACTION_DOWNLOAD = "startDownload";
	private static final String ACTION_OPEN = "openByThirdPartyApp";


	private String appcode = "";
	private String appservercode = "";

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean ret = true;

		Log.d(TAG, "action = " + action);
		if (ACTION_DOWNLOAD.equals(action)) {
			download(args, callbackContext);
		} else if (ACTION_OPEN.equals(action)) {
			if (!Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED)) { // 如果sd卡不存在或无法使用
				Logger.d(TAG, "SD card is not avaiable right now.");
				callbackContext.error(SDCARD_UNAVAILABLE);
			} else {
				// The path is the storage root plus a separator plus args[0], so args[0] is read
				// as relative to the root.
				StringBuffer sb = new StringBuffer();
				sb.append(Environment.getExternalStorageDirectory().getAbsolutePath())
						.append(File.separator);
				try {
					sb.append(args.getString(0));
				} catch (Exception e) {
					callbackContext.error(PARAM_ERROR);
					return ret;
				}
				
				
				String path = sb.toString();
				Log.d(TAG,"path = "+path);
				File file = new File(path);
				boolean inside;
				try {
					// A canonicalization failure counts as outside, so both cases end in
					// PARAM_ERROR.
					inside = isInsideDirectory(Environment.getExternalStorageDirectory(), file);
				} catch (IOException e) {
					inside = false;
				}
				if (!inside) {
					callbackContext.error(PARAM_ERROR);
					return ret;
				}
				// A zero-length file is reported as FILE_NOT_EXIST, just like a missing one.
				boolean fileExists = file.exists() && file.length() > 0;
				if (fileExists) {
					IntentBuilder.viewFile(cordova.getActivity(), path);
					Log.d(TAG,"OPERATION_SUCCESS = "+OPERATION_SUCCESS);
					callbackContext.success(OPERATION_SUCCESS);
				} else { // 文件不存在
					Log.d(TAG,"FILE_NOT_EXIST = "+FILE_NOT_EXIST);
					callbackContext.error(FILE_NOT_EXIST);
				}
			}
		} else {
			Log.e(TAG, "unknown action ");
			ret = false;
		}
		return ret;
	}

	/**
	 * All five arguments must be present, or getString throws and PARAM_ERROR is returned. Only
	 * url, folderName and fileName are also rejected when empty.
	 */
	private void download(JSONArray args, final CallbackContext callbackContext) {
		Log.d("cooker", "------args = "+ args);
		final String url;
		final String folderName;
		final String fileName;
		final String appcode;
		final String appservercode;
		try {
			 url = args.getString(0);
			 folderName = args.getString(1);
			 fileName = args.getString(2);
			 appcode = args.getString(3);
			 appservercode = args.getString(4);
		} catch (JSONException e) {
			callbackContext.error(PARAM_ERROR);
			return;
		}
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(folderName)|| TextUtils.isEmpty(fileName)) {
			callbackContext.error(PARAM_ERROR);
			return;
		}
		// The network and file work runs on Cordova's pool, off the calling thread, and the
		// callback is answered from that pool thread.
		if (cordova != null && cordova.getThreadPool() != null) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					executeDownload(url, folderName, fileName,appcode,appservercode,callbackContext);
				}
			};
			cordova.getThreadPool().execute(runnable);
		} else {
			callbackContext.error(DOWNLOAD_INNER_ERROR);
			return;
		}
	}

	private void executeDownload(String url, String folderName,	String fileName, String appcode, String appservercode, CallbackContext callbackContext) {
		Log.d("cooker", "------url = "+ url);
		if (!Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED)) { // 如果sd卡不存在或无法使用
			Logger.d(TAG, "SD card is not avaiable right now.");
			callbackContext.error(SDCARD_UNAVAILABLE);
			return;
		}
		File baseDir = Environment.getExternalStorageDirectory();
		File dir = new File(baseDir,folderName);
		File file = new File(dir, fileName);
		
		InputStream is = null;
		OutputStream os = null;
		try {
			// Rejects a folderName or fileName that resolves outside the root, such as "../x".
			if (!isInsideDirectory(baseDir, file)) {
				callbackContext.error(PARAM_ERROR);
				return;
			}
			// The mkdirs result is only logged. If the folder still does not exist, createNewFile
			// throws IOException and the download ends with DOWNLOAD_ERROR.
			if((!dir.exists()) && dir.mkdirs()){
				Log.d(TAG ,"make dir successfully");
			}
			
			if (!file.exists()) {
				if (file.createNewFile())
					Log.d(TAG, "Create the new file:" + file);
				else {
					Log.d(TAG, file + " has existed!");
				}
			} else {
				// An existing file is deleted rather than appended to. FileOutputStream then
				// recreates it, and a failed delete ends with WRITE_FILE_ERROR.
				if (!file.delete()) {
					Log.d(TAG, file + " unable to delete this file");
					callbackContext.error(WRITE_FILE_ERROR);
					return;
				}
			}
			
			HttpURLConnection conn;
			if (url != null && url.toLowerCase().startsWith("https://")) {
				conn = HttpConnectionManager.getConnection(url);
			} else {
				conn = HttpConnectionManager.getHttpConnection(url);
			}
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true); // 跟随重定向

			addHttpHeaders(conn, appcode, appservercode);

			// 获得输入流
			is = conn.getInputStream();
			os = new FileOutputStream(file);

			copyStream(is, os);
			conn.disconnect();
			callbackContext.success(OPERATION_SUCCESS);
		} catch (FileNotFoundException e) {
			callbackContext.error(DOWNLOAD_ERROR);
		} catch (IOException e) {
			file.delete();
			callbackContext.error(DOWNLOAD_ERROR);
		} finally {
			if (is != null) {
				Util.safeClose(is);
			}
			if (os != null) {
				Util.safeClose(os);
			}
		}

	}

	/**
	 * Compares canonical paths against the root plus a trailing separator. With root "/sdcard",
	 * "/sdcard/docs/a.pdf" passes; "/sdcard" fails the length test, and "/sdcardx/a" fails the
	 * prefix.
	 */
	private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix) && targetPath.length() > prefix.length();
	}

	/**
	 * Copies in 8192-byte chunks until read returns -1. It writes only count bytes because the
	 * last read may be partial. It neither flushes nor closes; the caller closes both streams in
	 * finally.
	 */
	private void copyStream(InputStream is, OutputStream os) throws IOException {
		final int buffer_size = 8192;
		byte[] bytes = new byte[buffer_size];
		while (true) {
			int count = is.read(bytes, 0, buffer_size);
			if (count == -1) {
				break;
			}
			os.write(bytes, 0, count);
		}
	}

	/**
	 * appcode fills both APPCLIENTCODE and APPCODE. The timestamp is in milliseconds and goes into
	 * both the HASH input and its own header.
	 */
	private void addHttpHeaders(HttpURLConnection conn, String appcode, String appservercode) {
		String deviceId = DeviceUtil.getDeviceId();
		String appClientCode = appcode;
		String appCode = appcode;
		String timestamp = String.valueOf(System.currentTimeMillis());
		String preHash = "PREHASH_SECRET_PLACEHOLDER";
		String hashValue = sortAndCalHash(new String[] { deviceId,
				appClientCode, appCode, appservercode, timestamp, preHash });
		conn.setRequestProperty("deviceId", deviceId);
		conn.setRequestProperty("APPCLIENTCODE", appClientCode);
		conn.setRequestProperty("APPCODE", appCode);
		conn.setRequestProperty("APPSERVERCODE", appservercode);
		conn.setRequestProperty("TIMESTAMP", timestamp);
		conn.setRequestProperty("HASH", hashValue);
		conn.setRequestProperty("User-Agent", FusionField.userAgent);
	}

	/**
	 * 排序后md5
	 */
	private String sortAndCalHash(String[] strings) {
		// Sorting makes the hash independent of argument order, so {"b","a","c"} concatenates to
		// "abc" before MD5. The caller's array is sorted in place.
		Arrays.sort(strings);
		StringBuilder sb = new StringBuilder();
		for (String string : strings) {
			sb.append(string);
		}
		return MD5.calMd5(sb.toString());
	}

}
