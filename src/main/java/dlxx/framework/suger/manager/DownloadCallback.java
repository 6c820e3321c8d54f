/*
 * Singleton that checks for new app and web-package versions and handles download events from
 * DownloadController, with which it registers on first creation. Version details are written to
 * the stored ConfigModel through SQLiteUtils. The caller's handler gets message 23 when a newer
 * app exists, while a newer web package is downloaded at once. On completion, the id kept in
 * html_downloadid leads to unpacking into a versioned folder and a reload broadcast, and an APK
 * opens the installer. mHtmlVersion carries the web version from the check to the unpack.
 */
package dlxx.framework.suger.manager;

import android.content.Context;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import dlxx.framework.suger.activity.ApplicationUpdateDialogActivity;
import dlxx.framework.suger.http.https.IDataHttpListener;
import dlxx.framework.suger.http.response.CheckAppVersionResponse;
import dlxx.framework.suger.http.response.ProgrameDetailResponse;
import dlxx.framework.suger.http.serverinterface.GetAppVersion;
import dlxx.framework.suger.http.serverinterface.GetHtmlVersion;
import dlxx.framework.suger.mode.ConfigModel;
import dlxx.framework.suger.util.CommonUtil;
import dlxx.framework.suger.util.FileManager;
import dlxx.framework.suger.util.FusionCode;
import dlxx.framework.suger.util.FusionField;
import dlxx.framework.suger.util.Logger;
import dlxx.framework.suger.util.SQLiteUtils;
import dlxx.framework.suger.util.Util;
import dlxx.framework.suger.util.downloadutil.Downloads;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;

/**
 * 应用与网页包的升级：检查版本，提示更新，下载安装包或网页包，下载完成后安装或解压并刷新页面
 */
public class DownloadCallback implements DownloadController.OnDownloadCallback {

	private static final String TAG = "DownloadCallback";
	public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
	public static final String ACTION_RELOAD = "dlxx.framework.permission.RELOAD";

	private static DownloadCallback instance;
	private final Context mContext;
	// 正在下载的网页包版本
	private String mHtmlVersion;

	private DownloadCallback(Context context) {
		// Only the application context is kept, so the long-lived singleton holds no Activity.
		mContext = context.getApplicationContext();
	}

	public static synchronized DownloadCallback getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadCallback(context);
			// Registration happens only when the first instance is built, so later getInstance
			// calls do not register again.
			DownloadController.registerDownloadCallback(instance);
		}
		return instance;
	}

	public boolean isNetworkAvailable() {
		return CommonUtil.checkNetWorkStatus(mContext);
	}

	/**
	 * 查询服务器上的应用版本：比本机新时保存更新信息并发消息23；同时检查网页包
	 */
	public void checkApkUpdate(final Handler handler) {
		new GetAppVersion().sendJsonRequest(new SimpleListener() {
			@Override
			public void onReceiveData(Object obj) {
				CheckAppVersionResponse resp = (CheckAppVersionResponse) obj;
				// Non-success codes and versions not newer than APK_VERSION_CODE are ignored
				// silently, and the handler gets no message.
				if (!"000000".equals(resp.resultCode) || !isNewer(resp.version, FusionField.APK_VERSION_CODE)) {
					return;
				}
				ConfigModel config = SQLiteUtils.getConfig();
				config.latest_version = resp.version;
				config.last_version_name = resp.versionName;
				// toUrl prefixes a relative path with the download host.
				config.update_url = toUrl(resp.path);
				config.update_content = resp.updateContent;
				config.is_update = resp.isUpdate;
				SQLiteUtils.updateConfig(config);
				handler.sendEmptyMessage(23);
			}
		});
		// Starts right away, alongside the app check rather than after its answer.
		checkHtmlUpdate();
	}

	/**
	 * 服务器上的网页包比本机新时下载它
	 */
	private void checkHtmlUpdate() {
		new GetHtmlVersion().sendJsonRequest(new SimpleListener() {
			@Override
			public void onReceiveData(Object obj) {
				ProgrameDetailResponse resp = (ProgrameDetailResponse) obj;
				if (resp == null || !"000000".equals(resp.resultCode)
						|| !isNewer(resp.model.version, SQLiteUtils.getConfig().html_version)) {
					return;
				}
				// Saved so installHtml knows which version folder to unpack into.
				mHtmlVersion = resp.model.version;
				DownloadController.loadUrl(mContext, resp.model.update_url, resp.model.version, true);
			}
		});
	}

	/**
	 * 提示更新；服务器标明必须更新（1）时不能取消
	 */
	public void showNeedupdateDialog() {
		Intent intent = new Intent(mContext, ApplicationUpdateDialogActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Any is_update value other than 1 leaves the dialog optional.
		intent.putExtra("isNeedUpdate", SQLiteUtils.getConfig().is_update == 1);
		mContext.startActivity(intent);
	}

	/**
	 * 下载安装包（isHtml为false）；url为空时用保存的更新地址
	 */
	public void downloadFile(boolean isHtml, String url) {
		ConfigModel config = SQLiteUtils.getConfig();
		// The version passed is always the saved latest_version, even when an explicit url is
		// given.
		DownloadController.loadUrl(mContext, url == null ? config.update_url : url,
				config.latest_version, isHtml);
	}

	@Override
	public void onDownloadProgress(long downloadId, int progress) {
	}

	@Override
	public void onDownloadComplete(long downloadId, int status) {
		ConfigModel config = SQLiteUtils.getConfig();
		String path = null;
		String mimeType = null;
		// The local file name and media type come from this app's DownloadManager query. A missing
		// row leaves both null.
		Cursor c = DownloadController.queryByDownloadId(downloadId);
		if (c != null) {
			if (c.moveToFirst()) {
				path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
				mimeType = c.getString(c.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
			}
			c.close();
		}
		// html_downloadid is stored as text, so the id is compared as a string. This check comes
		// before the MIME test, so the web package is not handed to the installer.
		if (String.valueOf(downloadId).equals(config.html_downloadid)) {
			installHtml(config, path);
		} else if (APK_MIME_TYPE.equals(mimeType)) {
			// is_downloading is cleared before the installer opens. Downloads that are neither the
			// web package nor an APK change nothing.
			config.is_downloading = 0;
			SQLiteUtils.updateConfig(config);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(ContentUris.withAppendedId(Downloads.getAllDownloadsContentUri(),
					downloadId), APK_MIME_TYPE);
			// The read grant lets the installer open the file behind this app's download content
			// URI.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			mContext.startActivity(intent);
		}
	}

	@Override
	public void onDownloadError(long downloadId, int errorCode) {
		ConfigModel config = SQLiteUtils.getConfig();
		// Only the APK download state is reset; a failed web-package download leaves the config
		// untouched.
		if (config.is_downloading != 0 && !String.valueOf(downloadId).equals(config.html_downloadid)) {
			config.is_downloading = 0;
			SQLiteUtils.updateConfig(config);
		}
	}

	@Override
	public void onDownloadPaused(long downloadId, String errorInfo) {
	}

	@Override
	public void onDownloadStateChanged(NetworkInfo netInfo) {
	}

	/**
	 * 解压网页包到应用目录，记下地址与版本，通知页面重新加载
	 */
	private void installHtml(ConfigModel config, String zipPath) {
		// Falls back to the stored version when no check has run in this process, for example
		// after a restart.
		String version = mHtmlVersion == null ? config.html_version : mHtmlVersion;
		// Example: html_code app and version 1.2 unpack into appFloderDir/html/app_1.2.
		File dir = new File(FusionField.appFloderDir, "html/" + config.html_code + "_" + version);
		ZipInputStream zip = null;
		try {
			zip = new ZipInputStream(new FileInputStream(zipPath));
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File target = new File(dir, entry.getName());
				// Entries whose canonical path falls outside dir, such as names containing ../,
				// are skipped.
				if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent folders are created because a zip need not list directory entries before
				// its files.
				target.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(target);
				FileManager.CopyStream(zip, out);
				out.close();
			}
		} catch (Exception e) {
			Logger.e(TAG, "unpack html failed: " + e);
			// Any failure returns before the config changes, so the previous html_address and
			// html_version stay in use.
			return;
		} finally {
			Util.safeClose(zip);
		}
		config.html_address = dir.getAbsolutePath() + "/";
		config.html_version = version;
		// Clearing the id means a later completion carrying the old id is not treated as a web
		// package.
		config.html_downloadid = "";
		SQLiteUtils.updateConfig(config);
		// Sent after the config is saved, so receivers that read it see the new address.
		mContext.sendBroadcast(new Intent(ACTION_RELOAD));
	}

	/** 服务器给的路径：完整地址照用，相对路径接在下载服务器后 */
	private static String toUrl(String path) {
		// Null or empty paths, and anything starting with http (https included), are returned
		// unchanged.
		if (TextUtils.isEmpty(path) || path.startsWith("http")) {
			return path;
		}
		return FusionCode.Address.DOWNLOAD_SERVER_HOST + path;
	}

	/** 版本比较：按点分的数字逐段比较，如 "0.10" 比 "0.9" 新 */
	static boolean isNewer(String remote, String local) {
		if (TextUtils.isEmpty(remote)) {
			return false;
		}
		if (TextUtils.isEmpty(local)) {
			return true;
		}
		// split takes a regular expression, so the dot is escaped.
		String[] r = remote.split("\\.");
		String[] l = local.split("\\.");
		try {
			// Missing segments count as 0, so 1.2 and 1.2.0 are equal and the result is false.
			for (int i = 0; i < Math.max(r.length, l.length); i++) {
				int a = i < r.length ? Integer.parseInt(r[i].trim()) : 0;
				int b = i < l.length ? Integer.parseInt(l[i].trim()) : 0;
				if (a != b) {
					return a > b;
				}
			}
			return false;
		} catch (NumberFormatException e) {
			// A non-numeric segment falls back to plain inequality, so 1.0a against 1.0 counts as
			// newer.
			return !remote.equals(local);
		}
	}

	/** 只关心应答数据的监听 */
	private abstract static class SimpleListener implements IDataHttpListener {
		public void onReceiveHeaders(Header[] headers) {
		}

		public void onReceiveStream(InputStream is) {
		}

		/**
		 * Errors are only logged and never reach the caller's handler.
		 */
		public void onReceiveError(int errCode, String stateMsg) {
			Logger.w(TAG, "version check failed: " + errCode + " " + stateMsg);
		}

		public void onNetNotConnected(int errCode, String stateMsg) {
		}
	}
}
