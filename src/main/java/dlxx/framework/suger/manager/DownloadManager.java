/*
 * Writes download requests as rows in the Downloads provider and reads them back in the shape of
 * the platform DownloadManager. enqueue inserts a pending row built by Request, and remove only
 * flags a row as deleted. query skips flagged rows and copies each remaining row into a
 * MatrixCursor, converting the provider status through translateStatus and reason.
 */
package dlxx.framework.suger.manager;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import dlxx.framework.suger.util.downloadutil.Downloads;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用自己的下载管理器：请求写入下载表，由DownloadService执行；
 * 查询结果的列名与状态值同系统DownloadManager
 */
public class DownloadManager {

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_REASON = "reason";
	public static final String COLUMN_BYTES_DOWNLOADED_SO_FAR = "bytes_so_far";
	public static final String COLUMN_TOTAL_SIZE_BYTES = "total_size";
	public static final String COLUMN_LOCAL_FILENAME = "local_filename";
	public static final String COLUMN_MEDIA_TYPE = "media_type";
	public static final String COLUMN_URI = "uri";

	/**
	 * Each status is a distinct power of two.
	 */
	public static final int STATUS_PENDING = 1;
	public static final int STATUS_RUNNING = 2;
	public static final int STATUS_PAUSED = 4;
	public static final int STATUS_SUCCESSFUL = 8;
	public static final int STATUS_FAILED = 16;

	public static final int PAUSED_WAITING_TO_RETRY = 1;
	public static final int PAUSED_WAITING_FOR_NETWORK = 2;

	/**
	 * The order here must match the order of values in the addRow call in query.
	 */
	private static final String[] COLUMNS = { COLUMN_ID, COLUMN_STATUS, COLUMN_REASON,
			COLUMN_BYTES_DOWNLOADED_SO_FAR, COLUMN_TOTAL_SIZE_BYTES, COLUMN_LOCAL_FILENAME,
			COLUMN_MEDIA_TYPE, COLUMN_URI };

	private final ContentResolver mResolver;
	private final String mPackageName;

	public DownloadManager(ContentResolver resolver, String packageName) {
		mResolver = resolver;
		mPackageName = packageName;
	}

	public static String getActionDownloadComplete() {
		return "dlxx.framework.intent.action.DOWNLOAD_COMPLETE";
	}

	public static String getActionDownloadPaused() {
		return "dlxx.framework.intent.action.DOWNLOAD_PAUSED";
	}

	public long enqueue(Request request) {
		ContentValues values = request.toContentValues(mPackageName);
		Uri row = mResolver.insert(Downloads.getContentURI(), values);
		// A failed insert returns -1 instead of an id.
		return row == null ? -1 : ContentUris.parseId(row);
	}

	/** 标记删除，由下载服务删掉文件和记录 */
	public int remove(long id) {
		ContentValues values = new ContentValues();
		values.put(Downloads.COLUMN_DELETED, 1);
		// Returns the number of rows flagged, which is 0 when the id does not exist.
		return mResolver.update(ContentUris.withAppendedId(Downloads.getAllDownloadsContentUri(),
				id), values, null, null);
	}

	public Cursor query(Query query) {
		// Rows flagged by remove are always excluded. A Query without an id returns every
		// remaining row, ordered by _id.
		String selection = Downloads.COLUMN_DELETED + " = 0";
		if (query.mId != null) {
			// mId is a Long, so only its digits are appended to the selection.
			selection += " AND _id = " + query.mId;
		}
		Cursor c = mResolver.query(Downloads.getAllDownloadsContentUri(), null, selection, null,
				"_id");
		if (c == null) {
			return null;
		}
		MatrixCursor result = new MatrixCursor(COLUMNS);
		try {
			while (c.moveToNext()) {
				int status = c.getInt(c.getColumnIndexOrThrow(Downloads.COLUMN_STATUS));
				result.addRow(new Object[] { c.getLong(c.getColumnIndexOrThrow("_id")),
						translateStatus(status), reason(status),
						c.getLong(c.getColumnIndexOrThrow(Downloads.COLUMN_CURRENT_BYTES)),
						c.getLong(c.getColumnIndexOrThrow(Downloads.COLUMN_TOTAL_BYTES)),
						c.getString(c.getColumnIndexOrThrow(Downloads.COLUMN_DATA)),
						c.getString(c.getColumnIndexOrThrow(Downloads.COLUMN_MIME_TYPE)),
						c.getString(c.getColumnIndexOrThrow(Downloads.COLUMN_URI)) });
			}
		} finally {
			// The provider cursor is closed here, and the caller owns only the returned
			// MatrixCursor, which holds copied values.
			c.close();
		}
		return result;
	}

	private static int translateStatus(int status) {
		// Success is tested first, so a completed status that is not a success becomes FAILED.
		if (Downloads.isStatusSuccess(status)) {
			return STATUS_SUCCESSFUL;
		}
		if (Downloads.isStatusCompleted(status)) {
			return STATUS_FAILED;
		}
		if (status == Downloads.STATUS_RUNNING) {
			return STATUS_RUNNING;
		}
		// Any other status above running counts as paused, and anything below it counts as
		// pending.
		if (status > Downloads.STATUS_RUNNING) {
			return STATUS_PAUSED;
		}
		return STATUS_PENDING;
	}

	private static int reason(int status) {
		if (Downloads.isStatusCompleted(status) && !Downloads.isStatusSuccess(status)) {
			// For failures, the raw provider status is passed through as the reason. The two
			// waiting states map to the PAUSED constants, and everything else gives 0.
			return status;
		}
		if (status == Downloads.STATUS_WAITING_TO_RETRY) {
			return PAUSED_WAITING_TO_RETRY;
		}
		if (status == Downloads.STATUS_WAITING_FOR_NETWORK) {
			return PAUSED_WAITING_FOR_NETWORK;
		}
		return 0;
	}

	/** 一次下载请求 */
	public static class Request {
		private final Uri mUri;
		private Uri mDestinationUri;
		private final JSONObject mHeaders = new JSONObject();

		public Request(Uri uri) {
			if (uri == null) {
				// A null uri is rejected at construction, so toContentValues can call toString
				// without a check.
				throw new NullPointerException();
			}
			mUri = uri;
		}

		public Request addRequestHeader(String header, String value) {
			try {
				// Headers are collected as JSON and stored as one string column. A repeated name
				// replaces the earlier value.
				mHeaders.put(header, value);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
			return this;
		}

		public Request setAllowedNetworkTypes(int flags) {
			// 下载服务不区分网络类型
			return this;
		}

		public Request setVisibleInDownloadsUi(boolean isVisible) {
			// 没有系统的下载列表界面
			return this;
		}

		public Request setDestinationUri(Uri uri) {
			mDestinationUri = uri;
			return this;
		}

		ContentValues toContentValues(String packageName) {
			ContentValues values = new ContentValues();
			values.put(Downloads.COLUMN_URI, mUri.toString());
			values.put(Downloads.COLUMN_HEADERS, mHeaders.toString());
			values.put(Downloads.COLUMN_NOTIFICATION_PACKAGE, packageName);
			values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
			// Without a destination, the row carries no hint or destination column, which leaves
			// the file location to the download service.
			if (mDestinationUri != null) {
				values.put(Downloads.COLUMN_HINT, mDestinationUri.toString());
				values.put(Downloads.COLUMN_DESTINATION, Downloads.DESTINATION_FILE_URI);
			}
			return values;
		}
	}

	/** 下载查询条件 */
	public static class Query {
		/**
		 * null means no id filter, so query returns all non-deleted rows.
		 */
		private Long mId;

		public Query setFilterById(long id) {
			mId = id;
			return this;
		}
	}
}
