/*
 * Defines the provider authority, the two content addresses, the table's column names, and the
 * status codes shared by the provider, DownloadInfo and DownloadNotification. The status codes
 * follow HTTP ranges: codes below 200 are in progress, 2xx is success, and 4xx and 5xx are
 * failures.
 */
package dlxx.framework.suger.util.downloadutil;

import android.net.Uri;

/**
 * 下载表的地址、列名与状态码
 */
public final class Downloads {

	public static final String AUTHORITY = "dlxx.framework.downloads";

	public static final String COLUMN_URI = "uri";
	public static final String COLUMN_DATA = "_data";
	public static final String COLUMN_HINT = "hint";
	public static final String COLUMN_HEADERS = "headers";
	public static final String COLUMN_MIME_TYPE = "mimetype";
	public static final String COLUMN_DESTINATION = "destination";
	public static final String COLUMN_VISIBILITY = "visibility";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_FAILED_CONNECTIONS = "numfailed";
	public static final String COLUMN_LAST_MODIFICATION = "lastmod";
	public static final String COLUMN_TOTAL_BYTES = "total_bytes";
	public static final String COLUMN_CURRENT_BYTES = "current_bytes";
	public static final String COLUMN_DELETED = "deleted";
	public static final String COLUMN_NOTIFICATION_PACKAGE = "notificationpackage";

	/** 目标是调用者给出的文件地址 */
	public static final int DESTINATION_FILE_URI = 4;

	/**
	 * Every code from 190 to 195 is below 200, so nextAction and isReadyToStart keep rows with
	 * these codes active.
	 */
	public static final int STATUS_PENDING = 190;
	public static final int STATUS_RUNNING = 192;
	public static final int STATUS_WAITING_TO_RETRY = 194;
	public static final int STATUS_WAITING_FOR_NETWORK = 195;
	public static final int STATUS_SUCCESS = 200;
	public static final int STATUS_CANCELED = 490;
	public static final int STATUS_FILE_ERROR = 492;
	public static final int STATUS_HTTP_DATA_ERROR = 495;

	/**
	 * Both addresses use one authority, and DownloadProvider maps each to the same table.
	 */
	private static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/my_downloads");
	private static final Uri ALL_DOWNLOADS_CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/all_downloads");

	public static Uri getContentURI() {
		return CONTENT_URI;
	}

	public static Uri getAllDownloadsContentUri() {
		return ALL_DOWNLOADS_CONTENT_URI;
	}

	/** 成功或失败都算结束 */
	public static boolean isStatusCompleted(int status) {
		// Codes below 200 and from 300 to 399 count as not completed. For example, 404 and 500
		// both count as a failed completion.
		return (status >= 200 && status < 300) || (status >= 400 && status < 600);
	}

	public static boolean isStatusSuccess(int status) {
		return status >= 200 && status < 300;
	}
}
