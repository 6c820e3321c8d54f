/*
 * Holds one download row in memory and runs its transfer. Reader copies a cursor row into the
 * fields. nextAction tells a caller when the row next needs attention, and startIfReady launches
 * it. startIfReady marks the row running under the object lock, writes that status through the
 * provider, and hands runDownload to a thread from SystemFacade. runDownload sends an HTTP GET
 * (with a Range header when the target file already has bytes), streams the body to the file with
 * throttled progress writes, and ends in finish, which records the result and sends a complete or
 * paused broadcast. While mHasActiveThread is set, Reader leaves the transfer fields to the
 * thread.
 */
package dlxx.framework.suger.util.downloadutil;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import dlxx.framework.suger.manager.DownloadManager;
import dlxx.framework.suger.util.CommonUtil;
import dlxx.framework.suger.util.FusionField;
import dlxx.framework.suger.util.Logger;
import dlxx.framework.suger.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;

/**
 * 一条下载记录的内存副本；startIfReady在后台线程中执行HTTP GET（断点续传用Range），
 * 写文件、更新记录，结束时发出完成或暂停广播（extra_download_id）
 */
public class DownloadInfo {

	private static final String TAG = "DownloadInfo";
	/** 重试前的等待，按失败次数递增 */
	public static final long RETRY_DELAY = 2000;
	/**
	 * Once the failure count reaches five in runDownload, the row is finished as
	 * STATUS_HTTP_DATA_ERROR instead of waiting to retry.
	 */
	public static final int MAX_RETRIES = 5;
	/**
	 * This is the minimum number of milliseconds between progress writes in the copy loop, so a
	 * fast stream does not cause one provider update per 8 KB buffer.
	 */
	private static final long PROGRESS_INTERVAL = 500;

	public long mId;
	public String mUri;
	public String mHint;
	public String mHeaders;
	public String mFileName;
	public String mMimeType;
	public int mDestination;
	public int mVisibility;
	public int mStatus;
	public int mNumFailed;
	public long mLastMod;
	public long mTotalBytes;
	public long mCurrentBytes;
	public boolean mDeleted;
	public String mPackage;
	/**
	 * startIfReady sets this flag, and only Reader clears it, once the stored status is no longer
	 * RUNNING. It is volatile because the download thread and the thread refreshing from the
	 * cursor both touch it.
	 */
	public volatile boolean mHasActiveThread;

	private final Context mContext;
	private final SystemFacade mSystemFacade;

	private DownloadInfo(Context context, SystemFacade systemFacade) {
		mContext = context;
		mSystemFacade = systemFacade;
	}

	/** 从下载表的游标读出DownloadInfo */
	public static class Reader {
		private final ContentResolver mResolver;
		private final Cursor mCursor;

		public Reader(ContentResolver resolver, Cursor cursor) {
			mResolver = resolver;
			mCursor = cursor;
		}

		public DownloadInfo newDownloadInfo(Context context, SystemFacade systemFacade) {
			DownloadInfo info = new DownloadInfo(context, systemFacade);
			updateFromDatabase(info);
			return info;
		}

		/**
		 * Refreshes an existing object from the cursor's current row, so the cursor must already
		 * be positioned. Identity and settings columns are always copied. Status, file and
		 * progress fields are copied only when no thread owns them, so a stale row cannot
		 * overwrite live progress.
		 */
		public void updateFromDatabase(DownloadInfo info) {
			info.mId = getLong("_id");
			info.mUri = getString(Downloads.COLUMN_URI);
			info.mHint = getString(Downloads.COLUMN_HINT);
			info.mHeaders = getString(Downloads.COLUMN_HEADERS);
			info.mDestination = (int) getLong(Downloads.COLUMN_DESTINATION);
			info.mVisibility = (int) getLong(Downloads.COLUMN_VISIBILITY);
			info.mDeleted = getLong(Downloads.COLUMN_DELETED) == 1;
			info.mPackage = getString(Downloads.COLUMN_NOTIFICATION_PACKAGE);
			// This locks the same monitor as startIfReady and finish, so the flag check and the
			// field copies do not interleave with a status change.
			synchronized (info) {
				// 线程写下最终状态（不再是进行中）后才算结束；此前记录里的状态、文件和进度由线程自己维护
				if (info.mHasActiveThread && getLong(Downloads.COLUMN_STATUS) != Downloads.STATUS_RUNNING) {
					info.mHasActiveThread = false;
				}
				if (!info.mHasActiveThread) {
					info.mStatus = (int) getLong(Downloads.COLUMN_STATUS);
					info.mFileName = getString(Downloads.COLUMN_DATA);
					info.mMimeType = getString(Downloads.COLUMN_MIME_TYPE);
					info.mNumFailed = (int) getLong(Downloads.COLUMN_FAILED_CONNECTIONS);
					info.mLastMod = getLong(Downloads.COLUMN_LAST_MODIFICATION);
					info.mTotalBytes = getLong(Downloads.COLUMN_TOTAL_BYTES);
					info.mCurrentBytes = getLong(Downloads.COLUMN_CURRENT_BYTES);
				}
			}
		}

		/**
		 * getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks a column, so
		 * the query's projection must include every column read above.
		 */
		private String getString(String column) {
			return mCursor.getString(mCursor.getColumnIndexOrThrow(column));
		}

		private long getLong(String column) {
			return mCursor.getLong(mCursor.getColumnIndexOrThrow(column));
		}
	}

	public boolean hasCompletionNotification() {
		return Downloads.isStatusCompleted(mStatus) && mVisibility == 1;
	}

	private long restartTime() {
		// The wait grows linearly with failures and is never less than one delay. For example,
		// lastMod 10000 with 3 failures gives 10000 + 2000 * 3 = 16000. With 0 failures the row
		// still waits 2000.
		return mLastMod + RETRY_DELAY * Math.max(1, mNumFailed);
	}

	private boolean isReadyToStart(long now) {
		// A row that a thread already owns, or that is marked deleted, never gets a second
		// transfer.
		if (mHasActiveThread || mDeleted) {
			return false;
		}
		switch (mStatus) {
		case 0:
		case Downloads.STATUS_PENDING:
		// A RUNNING row that reaches this point has no active thread, so it is started again, the
		// same as status 0 and pending.
		case Downloads.STATUS_RUNNING:
			return true;
		case Downloads.STATUS_WAITING_FOR_NETWORK:
			// A row waiting for the network starts as soon as CommonUtil.checkNetWorkStatus
			// returns true, with no retry delay.
			return CommonUtil.checkNetWorkStatus(mContext);
		case Downloads.STATUS_WAITING_TO_RETRY:
			return restartTime() <= now;
		default:
			return false;
		}
	}

	/**
	 * 下次需要服务处理的时间：0 立即（进行中），大于0 为等待毫秒数，-1 不再需要
	 */
	public long nextAction(long now) {
		if (Downloads.isStatusCompleted(mStatus)) {
			return -1;
		}
		// Every status that is not completed, other than WAITING_TO_RETRY (including waiting for
		// the network), asks for immediate attention.
		if (mStatus != Downloads.STATUS_WAITING_TO_RETRY) {
			return 0;
		}
		long when = restartTime();
		// For example, restartTime 16000 and now 15000 give a wait of 1000. At now 16000 or later
		// the result is 0.
		return when <= now ? 0 : when - now;
	}

	public void startIfReady(long now) {
		// Readiness is checked and the row claimed under one lock, so two concurrent calls cannot
		// both start a thread. The database write and the thread start happen outside the lock.
		synchronized (this) {
			if (!isReadyToStart(now)) {
				return;
			}
			mHasActiveThread = true;
			mStatus = Downloads.STATUS_RUNNING;
		}
		// The row is stored as RUNNING before the thread exists. A Reader refresh during the
		// transfer then sees RUNNING and keeps the flag set.
		ContentValues values = new ContentValues();
		values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_RUNNING);
		update(values);
		mSystemFacade.startThread(new Thread("Download " + mId) {
			@Override
			public void run() {
				runDownload();
			}
		});
	}

	private Uri rowUri() {
		return ContentUris.withAppendedId(Downloads.getAllDownloadsContentUri(), mId);
	}

	private void update(ContentValues values) {
		mContext.getContentResolver().update(rowUri(), values, null, null);
	}

	private void runDownload() {
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			// With a directory hint the file name is unknown until the response arrives.
			// targetFile then returns null, and no resume is attempted.
			File target = targetFile(null);
			// An existing regular file's length becomes the resume offset. A missing file starts
			// from 0.
			long resumeFrom = target != null && target.isFile() ? target.length() : 0;
			conn = (HttpURLConnection) new URL(mUri).openConnection();
			// A connect or read timeout surfaces as an IOException and takes the retry path below.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("User-Agent", FusionField.userAgent);
			// The stored headers are applied after the default User-Agent, so a stored User-Agent
			// header replaces it.
			addRequestHeaders(conn);
			if (resumeFrom > 0) {
				conn.setRequestProperty("Range", "bytes=" + resumeFrom + "-");
			}
			int code = conn.getResponseCode();
			// Any code other than 200 or 206 ends the row. A 4xx or 5xx code is stored as the
			// status itself, which isStatusCompleted counts as a failed completion. Any other code
			// becomes STATUS_HTTP_DATA_ERROR.
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				finish(code >= 400 && code < 600 ? code : Downloads.STATUS_HTTP_DATA_ERROR, null);
				return;
			}
			// A 200 means the server sent the whole body despite the Range header. The offset is
			// dropped, so the file is overwritten rather than appended to.
			if (code == HttpURLConnection.HTTP_OK) {
				resumeFrom = 0;
			}
			if (target == null) {
				target = targetFile(conn);
			}
			String type = conn.getContentType();
			// Only the media type is kept, so "text/html; charset=utf-8" becomes "text/html".
			mMimeType = type == null ? null : type.split(";")[0].trim();
			long length = conn.getContentLengthLong();
			// On a partial response the total is the offset plus the remaining length: 4000 bytes
			// on disk and 6000 sent give 10000. Without a Content-Length the total stays -1.
			mTotalBytes = length < 0 ? -1 : resumeFrom + length;
			mCurrentBytes = resumeFrom;
			// The path, type and sizes are stored before any body bytes are read, so the row
			// points at its file even if the transfer then fails.
			ContentValues started = new ContentValues();
			started.put(Downloads.COLUMN_DATA, target.getAbsolutePath());
			started.put(Downloads.COLUMN_MIME_TYPE, mMimeType);
			started.put(Downloads.COLUMN_TOTAL_BYTES, mTotalBytes);
			started.put(Downloads.COLUMN_CURRENT_BYTES, mCurrentBytes);
			update(started);
			mFileName = target.getAbsolutePath();

			in = conn.getInputStream();
			out = new FileOutputStream(target, resumeFrom > 0);
			byte[] buffer = new byte[8192];
			long lastReport = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				mCurrentBytes += n;
				long now = mSystemFacade.currentTimeMillis();
				// lastReport starts at 0, so the first buffer always writes progress. After that
				// there is at most one write per 500 ms.
				if (now - lastReport >= PROGRESS_INTERVAL) {
					lastReport = now;
					ContentValues progress = new ContentValues();
					progress.put(Downloads.COLUMN_CURRENT_BYTES, mCurrentBytes);
					update(progress);
				}
			}
			out.flush();
			// When the total is known, a stream that ends early goes to the retry path like a
			// network error. With an unknown total, any normal end of the stream counts as
			// success.
			if (mTotalBytes >= 0 && mCurrentBytes < mTotalBytes) {
				throw new IOException("closed before the whole file arrived");
			}
			finish(Downloads.STATUS_SUCCESS, null);
		} catch (IOException e) {
			Logger.w(TAG, "download " + mId + " interrupted: " + e.getMessage());
			// Each IOException counts one failure. finish stores the count, and restartTime later
			// uses it to set the retry delay.
			mNumFailed++;
			if (mNumFailed >= MAX_RETRIES) {
				finish(Downloads.STATUS_HTTP_DATA_ERROR, null);
			} else {
				finish(CommonUtil.checkNetWorkStatus(mContext) ? Downloads.STATUS_WAITING_TO_RETRY
						: Downloads.STATUS_WAITING_FOR_NETWORK, e.getMessage());
			}
		} finally {
			// Both streams are closed and the connection released on every path, including the
			// early return after an error code.
			Util.safeClose(in);
			Util.safeClose(out);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 结束本次传输：写回状态并广播。完成（成功或失败）发完成广播，待重试发暂停广播
	 */
	private void finish(int status, String reason) {
		ContentValues values = new ContentValues();
		values.put(Downloads.COLUMN_STATUS, status);
		values.put(Downloads.COLUMN_CURRENT_BYTES, mCurrentBytes);
		values.put(Downloads.COLUMN_FAILED_CONNECTIONS, mNumFailed);
		values.put(Downloads.COLUMN_LAST_MODIFICATION, mSystemFacade.currentTimeMillis());
		// On success the total is set to the bytes actually received, so a download with no
		// Content-Length ends with its real size.
		if (Downloads.isStatusSuccess(status)) {
			values.put(Downloads.COLUMN_TOTAL_BYTES, mCurrentBytes);
		}
		synchronized (this) {
			mStatus = status;
			mLastMod = mSystemFacade.currentTimeMillis();
		}
		// 线程标记由服务读到这条最终记录时放开，不会读到旧的进行中状态而重新开始
		update(values);
		// Completed statuses (2xx, 4xx, 5xx) send the complete action, and waiting statuses send
		// the paused action. setPackage limits delivery to receivers in this app's package.
		Intent intent = new Intent(Downloads.isStatusCompleted(status) ? DownloadManager
				.getActionDownloadComplete() : DownloadManager.getActionDownloadPaused());
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("extra_download_id", mId);
		if (reason != null) {
			intent.putExtra("reason", reason);
		}
		mContext.sendBroadcast(intent);
	}

	/**
	 * 目标文件：hint是文件就用它；是目录时用服务器给的文件名或地址的最后一段。
	 * 目录形式在拿到应答前返回null
	 */
	private File targetFile(HttpURLConnection conn) throws IOException {
		// Once a path is stored it is reused, so a retry resumes into the same file.
		if (mFileName != null) {
			return new File(mFileName);
		}
		File hint = mHint == null ? null : new File(Uri.parse(mHint).getPath());
		if (hint == null) {
			throw new IOException("no destination");
		}
		// A hint that is not an existing directory is used as the file path itself.
		if (!hint.isDirectory()) {
			return hint;
		}
		if (conn == null) {
			return null;
		}
		String name = null;
		String disposition = conn.getHeaderField("Content-Disposition");
		// This takes everything after "filename=" and strips the quotes, so: attachment;
		// filename="app.apk" gives app.apk.
		if (disposition != null && disposition.contains("filename=")) {
			name = disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "")
					.trim();
		}
		if (name == null || name.length() == 0) {
			// The fallback is the decoded last segment of the URL path, so /files/my%20app.apk
			// gives "my app.apk".
			String path = new URL(mUri).getPath();
			name = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8");
		}
		if (name.length() == 0) {
			name = "download_" + mId;
		}
		// getName drops any directory parts of the name, so "../x.apk" becomes x.apk directly
		// inside the hint directory.
		return new File(hint, new File(name).getName());
	}

	/**
	 * mHeaders holds a JSON object of header names to values. A JSONException is logged, and any
	 * headers already set stay on the request.
	 */
	private void addRequestHeaders(HttpURLConnection conn) {
		if (mHeaders == null) {
			return;
		}
		try {
			JSONObject headers = new JSONObject(mHeaders);
			Iterator<String> keys = headers.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				conn.setRequestProperty(key, headers.getString(key));
			}
		} catch (JSONException e) {
			Logger.w(TAG, "bad request headers: " + mHeaders);
		}
	}
}
