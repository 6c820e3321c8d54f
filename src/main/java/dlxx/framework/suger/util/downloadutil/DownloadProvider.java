/*
 * Stores download rows in one SQLite table and exposes it as a ContentProvider. The my_downloads
 * and all_downloads addresses, with or without an id, all map to the same table. An id in the
 * address becomes an _id condition joined to the caller's selection. Inserts stamp the
 * modification time and start DownloadService, and every change notifies both collection
 * addresses. openFile opens a row's stored file for reading.
 */
package dlxx.framework.suger.util.downloadutil;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import dlxx.framework.suger.service.DownloadService;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 下载表：my_downloads与all_downloads两个地址指向同一张表，变化同时通知两者
 */
public class DownloadProvider extends ContentProvider {

	private static final String TABLE = "downloads";
	private static final int DOWNLOADS = 1;
	private static final int DOWNLOAD_ID = 2;
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		URI_MATCHER.addURI(Downloads.AUTHORITY, "my_downloads", DOWNLOADS);
		URI_MATCHER.addURI(Downloads.AUTHORITY, "my_downloads/#", DOWNLOAD_ID);
		URI_MATCHER.addURI(Downloads.AUTHORITY, "all_downloads", DOWNLOADS);
		URI_MATCHER.addURI(Downloads.AUTHORITY, "all_downloads/#", DOWNLOAD_ID);
	}

	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		// The database is at version 1 with no upgrade steps, and the schema is created on first
		// open.
		mOpenHelper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// The column defaults give an omitted column PENDING status, -1 total bytes, 0
				// current bytes and not deleted. These are the values DownloadInfo and its
				// transfer code expect for a new row.
				db.execSQL("CREATE TABLE " + TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ Downloads.COLUMN_URI + " TEXT, " + Downloads.COLUMN_DATA + " TEXT, "
						+ Downloads.COLUMN_HINT + " TEXT, " + Downloads.COLUMN_HEADERS + " TEXT, "
						+ Downloads.COLUMN_MIME_TYPE + " TEXT, "
						+ Downloads.COLUMN_DESTINATION + " INTEGER DEFAULT 0, "
						+ Downloads.COLUMN_VISIBILITY + " INTEGER DEFAULT 0, "
						+ Downloads.COLUMN_STATUS + " INTEGER DEFAULT " + Downloads.STATUS_PENDING + ", "
						+ Downloads.COLUMN_FAILED_CONNECTIONS + " INTEGER DEFAULT 0, "
						+ Downloads.COLUMN_LAST_MODIFICATION + " BIGINT DEFAULT 0, "
						+ Downloads.COLUMN_TOTAL_BYTES + " INTEGER DEFAULT -1, "
						+ Downloads.COLUMN_CURRENT_BYTES + " INTEGER DEFAULT 0, "
						+ Downloads.COLUMN_DELETED + " BOOLEAN NOT NULL DEFAULT 0, "
						+ Downloads.COLUMN_NOTIFICATION_PACKAGE + " TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor c = mOpenHelper.getReadableDatabase().query(TABLE, projection,
				where(uri, selection), selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return match(uri) == DOWNLOAD_ID ? "vnd.android.cursor.item/download"
				: "vnd.android.cursor.dir/download";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Inserts are accepted only on a collection address, so an address with an id is rejected.
		if (match(uri) != DOWNLOADS) {
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		// The caller's values are copied before lastmod is added, so the caller's object is left
		// unchanged.
		ContentValues row = new ContentValues(values);
		row.put(Downloads.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
		long id = mOpenHelper.getWritableDatabase().insert(TABLE, null, row);
		// SQLiteDatabase.insert returns -1 on failure. In that case no notification is sent and
		// the service is not started.
		if (id < 0) {
			return null;
		}
		notifyChange();
		// The service is started only after the row exists and observers have been notified.
		getContext().startService(new Intent(getContext(), DownloadService.class));
		return ContentUris.withAppendedId(Downloads.getContentURI(), id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().delete(TABLE, where(uri, selection),
				selectionArgs);
		// Observers are notified even when no row matched.
		notifyChange();
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().update(TABLE, values, where(uri, selection),
				selectionArgs);
		// Unlike delete, update notifies only when at least one row changed.
		if (count > 0) {
			notifyChange();
		}
		return count;
	}

	/** 安装程序经内容地址读取下载的文件 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The path comes from the row's _data column. An address with no matching row, or a row
		// without a path, gives FileNotFoundException, and the file is opened read-only.
		Cursor c = query(uri, new String[] { Downloads.COLUMN_DATA }, null, null, null);
		String path = null;
		if (c.moveToFirst()) {
			path = c.getString(0);
		}
		c.close();
		if (path == null) {
			throw new FileNotFoundException(uri.toString());
		}
		return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	private int match(Uri uri) {
		int match = URI_MATCHER.match(uri);
		// Every operation that calls match throws IllegalArgumentException for an address outside
		// the four registered patterns.
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		return match;
	}

	private String where(Uri uri, String selection) {
		if (match(uri) != DOWNLOAD_ID) {
			return selection;
		}
		// parseId reads the last path segment. For example, .../all_downloads/7 with the selection
		// status=192 gives "_id = 7 AND (status=192)", and the parentheses keep an OR in the
		// selection from widening the match.
		String byId = "_id = " + ContentUris.parseId(uri);
		return selection == null || selection.length() == 0 ? byId
				: byId + " AND (" + selection + ")";
	}

	private void notifyChange() {
		// Both collection addresses are notified, since a row can be watched through either one.
		getContext().getContentResolver().notifyChange(Downloads.getContentURI(), null);
		getContext().getContentResolver().notifyChange(Downloads.getAllDownloadsContentUri(), null);
	}
}
