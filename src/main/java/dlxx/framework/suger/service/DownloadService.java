/*
 * Keeps an in-memory set of downloads in step with the downloads content provider and acts on
 * them. Start commands and provider change notifications both call updateFromProvider. That call
 * marks work as pending and starts at most one UpdateThread. The thread trims old rows and deletes
 * stray cache files. It then keeps rescanning the provider while work is pending, inserting,
 * updating and dropping entries in mDownloads. When it exits, it stops the service unless some
 * download still needs it, and it schedules an alarm for the earliest future action.
 */
package dlxx.framework.suger.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import dlxx.framework.suger.reciver.DownloadReceiver;
import dlxx.framework.suger.util.Logger;
import dlxx.framework.suger.util.downloadutil.DownloadInfo;
import dlxx.framework.suger.util.downloadutil.DownloadNotification;
import dlxx.framework.suger.util.downloadutil.Downloads;
import dlxx.framework.suger.util.downloadutil.Helpers;
import dlxx.framework.suger.util.downloadutil.RealSystemFacade;
import dlxx.framework.suger.util.downloadutil.SystemFacade;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DownloadService extends Service {

	private DownloadManagerContentObserver mObserver;
	private boolean mPendingUpdate;
	private DownloadNotification mNotifier;
	SystemFacade mSystemFacade;

	/**
	 * Keyed by download id and changed only during the update thread's pass, which uses it to find
	 * rows that have vanished from the provider.
	 */
	private Map<Long, DownloadInfo> mDownloads = new HashMap<Long, DownloadInfo>();

	@Override
	public IBinder onBind(Intent i) {
		throw new UnsupportedOperationException(
				"Cannot bind to Download Manager Service");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// A facade set before onCreate is kept; otherwise the real system one is used.
		if (mSystemFacade == null) {
			mSystemFacade = new RealSystemFacade(this);
		}

		mObserver = new DownloadManagerContentObserver();
		// Registers for the all-downloads URI and its descendants, so a change to any single
		// download triggers a rescan.
		getContentResolver().registerContentObserver(
				Downloads.getAllDownloadsContentUri(), true, mObserver);

		mNotifier = new DownloadNotification(this, mSystemFacade);
		mSystemFacade.cancelAllNotifications();
		Logger.d("cooker", "------------DownloadService.onCreate-----------------");
		updateFromProvider();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int returnValue = super.onStartCommand(intent, flags, startId);

		// Each start command requests a rescan and joins the running pass if there is one.
		updateFromProvider();

		return returnValue;
	}

	@Override
	public void onDestroy() {
		Log.d("cooker", "downloadservice----ondestroy----------");
		getContentResolver().unregisterContentObserver(mObserver);
		super.onDestroy();
	}

	private void updateFromProvider() {
		// The flag and the thread field share this lock with the thread's exit check. So a request
		// is either seen by the running loop or starts a new thread, and it is never lost.
		synchronized (this) {
			mPendingUpdate = true;
			if (mUpdateThread == null) {
				mUpdateThread = new UpdateThread();
				Logger.d("cooker",
						"------------DownloadService.updateFromProvider-----------------");
				mSystemFacade.startThread(mUpdateThread);
			}

		}
	}

	private class DownloadManagerContentObserver extends ContentObserver {

		public DownloadManagerContentObserver() {
			// A Handler built without arguments uses the creating thread's looper, so onChange is
			// delivered on that thread.
			super(new Handler());
		}

		@Override
		public void onChange(final boolean selfChange) {
			Logger.e("cooker",
					"------------DownloadService.onChange-----------------");
			updateFromProvider();
		}
	}

	UpdateThread mUpdateThread;

	/**
	 * Deletes files in the download cache directory that no provider row points to; lost+found and
	 * recovery are skipped. Example: if the directory holds x.tmp and y.apk, and one row's _data
	 * is the full path of y.apk, only x.tmp is deleted. Matching is by exact path string.
	 */
	private void removeSpuriousFiles() {

		File[] files = Environment.getDownloadCacheDirectory().listFiles();
		if (files == null) {
			return;
		}

		HashSet<String> fileSet = new HashSet<String>();
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().equals("lost+found")) {
				continue;
			}

			if (files[i].getName().equalsIgnoreCase(
					"recovery")) {
				continue;
			}
			fileSet.add(files[i].getPath());
		}
		Cursor cursor = getContentResolver().query(
				Downloads.getAllDownloadsContentUri(),
				new String[] { "_data" }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					fileSet.remove(cursor.getString(0));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		for (Iterator<String> iterator = fileSet.iterator(); iterator.hasNext();) {
			String filename = iterator.next();
			Logger.v("DownloadManager", "deleting spurious file " + filename);
			new File(filename).delete();
		}
	}

	private class UpdateThread extends Thread {

		public UpdateThread() {
			super("Download Service");
		}

		@Override
		public void run() {
			Logger.d("cooker",
					"------------DownloadService.UpdateThread-----------------");
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			// Trimming and cleanup run once per thread start, before the scan loop.
			trimDatabase();
			removeSpuriousFiles();

			boolean keepService = false;

			// wakeUp holds the smallest positive delay reported by any download, and
			// Long.MAX_VALUE means no alarm.
			long wakeUp = Long.MAX_VALUE;
			for (;;) {
				synchronized (DownloadService.this) {
					if (mUpdateThread != this) {
						throw new IllegalStateException(
								"multiple UpdateThreads in DownloadService");
					}
					Logger.d("cooker",
							"------------mPendingUpdate-----------------"
									+ mPendingUpdate + "" + "keepService:"
									+ keepService + "wakeUp:" + wakeUp);
					// No request arrived since the last pass. The field is cleared under the lock
					// so the next request starts a fresh thread, and the last pass's results then
					// decide whether to stop and whether to schedule.
					if (!mPendingUpdate) {
						mUpdateThread = null;
						if (!keepService) {
							stopSelf();
						}
						if (wakeUp != Long.MAX_VALUE) {
							scheduleAlarm(wakeUp);
						}
						return;
					}
					// Clearing the flag before scanning means a change made during the scan sets
					// it again and forces one more pass.
					mPendingUpdate = false;
				}

				long now = mSystemFacade.currentTimeMillis();
				keepService = false;
				wakeUp = Long.MAX_VALUE;

				// Starts with every known id and removes each id the cursor returns, leaving only
				// those whose rows are gone.
				Set<Long> idsNoLongerInDatabase = new HashSet<Long>(
						mDownloads.keySet());

				Cursor cursor = getContentResolver().query(
						Downloads.getAllDownloadsContentUri(), null, null,
						null, null);
				if (cursor == null) {
					// With no cursor the pass is skipped. keepService stays false, so if nothing
					// is pending the thread stops the service.
					continue;
				}
				try {
					DownloadInfo.Reader reader = new DownloadInfo.Reader(
							getContentResolver(), cursor);
					int idColumn = cursor.getColumnIndexOrThrow("_id");
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						long id = cursor.getLong(idColumn);
						idsNoLongerInDatabase.remove(id);
						DownloadInfo info = mDownloads.get(id);
						if (info != null) {
							updateDownload(reader, info, now);
						} else {
							info = insertDownload(reader, now);
						}
						if (info.hasCompletionNotification()) {
							keepService = true;
						}
						// A value of zero keeps the service running, a positive value is a delay
						// that competes for the earliest wake-up, and a negative value is ignored.
						// Example: values 3000 and 500 leave wakeUp at 500.
						long next = info.nextAction(now);

						if (next == 0) {
							keepService = true;
						} else if (next > 0 && next < wakeUp) {
							wakeUp = next;
						}

						cursor.moveToNext();
					}
				} finally {
					cursor.close();
				}

				for (Long id : idsNoLongerInDatabase) {
					deleteDownload(id);
				}

				for (Iterator<DownloadInfo> iterator = mDownloads.values()
						.iterator(); iterator.hasNext();) {
					DownloadInfo info = iterator.next();
					// Any entry marked deleted keeps the service alive so that a later pass can
					// handle it.
					if (info.mDeleted) {
						keepService = true;
						break;
					}
				}

				for (DownloadInfo info : mDownloads.values()) {
					if (info.mMimeType != null
							&& info.mMimeType
									.equals("application/vnd.android.package-archive"))
						mNotifier.updateNotification(info);
				}

				for (DownloadInfo info : mDownloads.values()) {
					if (info.mDeleted) {
						Helpers.deleteFile(getContentResolver(), info.mId,
								info.mFileName, info.mMimeType);
					}
				}
			}
		}

		private void scheduleAlarm(long wakeUp) {
			AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			if (alarms == null) {
				Logger.e("DownloadManager", "couldn't get alarm manager");
				return;
			}

			Logger.v("DownloadManager", "scheduling retry in " + wakeUp + "ms");

			Intent intent = new Intent("android.intent.action.DOWNLOAD_WAKEUP");
			intent.setClassName(getPackageName(), DownloadReceiver.class.getName());
			// wakeUp is a delay in milliseconds that is added to the current wall-clock time. The
			// one-shot broadcast goes to DownloadReceiver with the download wake-up action.
			alarms.set(AlarmManager.RTC_WAKEUP,
					mSystemFacade.currentTimeMillis() + wakeUp,
					PendingIntent.getBroadcast(DownloadService.this, 0, intent,
							PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
		}
	}

	/**
	 * Keeps at most 1000 rows that match the status filter and deletes the oldest by lastmod
	 * first. Example: with 1003 matching rows, numDelete is 3, so the first three rows in lastmod
	 * order are deleted. With 1000 rows or fewer, nothing is deleted.
	 */
	private void trimDatabase() {
		Cursor cursor = getContentResolver()
				.query(Downloads.getAllDownloadsContentUri(),
						new String[] { "_id" },
						"status >= '200'", null,
						"lastmod");
		if (cursor == null) {
			Logger.e("DownloadManager", "null cursor in trimDatabase");
			return;
		}
		if (cursor.moveToFirst()) {
			int numDelete = cursor.getCount() - 1000;
			int columnId = cursor.getColumnIndexOrThrow("_id");
			while (numDelete > 0) {
				Uri downloadUri = ContentUris.withAppendedId(Downloads
						.getAllDownloadsContentUri(), cursor.getLong(columnId));
				getContentResolver().delete(downloadUri, null, null);
				if (!cursor.moveToNext()) {
					break;
				}
				numDelete--;
			}
		}
		cursor.close();
	}

	/**
	 * Drops an entry whose provider row has disappeared. A status of 192 is first changed to 490.
	 * The file is deleted only when the destination is non-zero and a file name is set. The
	 * entry's notification is then cancelled.
	 */
	private void deleteDownload(long id) {
		DownloadInfo info = mDownloads.get(id);
		if (info.mStatus == 192) {
			info.mStatus = 490;
		}
		if (info.mDestination != 0
				&& info.mFileName != null) {
			new File(info.mFileName).delete();
		}
		mSystemFacade.cancelNotification(info.mId);
		mDownloads.remove(info.mId);
	}

	/**
	 * New rows are added to the map under their own id and may start at once.
	 */
	private DownloadInfo insertDownload(DownloadInfo.Reader reader, long now) {
		DownloadInfo info = reader.newDownloadInfo(this, mSystemFacade);
		Logger.d("cooker",
				"-----------insertDownload" + info.mId + "info.mStatus:"
						+ info.mStatus);
		mDownloads.put(info.mId, info);

		info.startIfReady(now);

		return info;
	}

	private void updateDownload(DownloadInfo.Reader reader, DownloadInfo info,
			long now) {
		int oldVisibility = info.mVisibility;
		int oldStatus = info.mStatus;
		Logger.d("cooker",
				"-----------updateDownload" + info.mId + "oldVisibility:"
						+ oldVisibility + "oldStatus:" + oldStatus);
		reader.updateFromDatabase(info);
		Logger.d("cooker", "-----------updateDownload" + info.mId + "" +
				"info.mStatus:" + info.mStatus);
		// The notification is cancelled, and the active-thread flag cleared, when a completed
		// download stops having visibility 1 or when its status moves into completed during this
		// pass.
		boolean lostVisibility = oldVisibility == 1
				&& info.mVisibility != 1
				&& Downloads.isStatusCompleted(info.mStatus);
		boolean justCompleted = !Downloads.isStatusCompleted(oldStatus)
				&& Downloads.isStatusCompleted(info.mStatus);
		Logger.d("cooker", "-----------updateDownload" + info.mId
				+ "lostVisibility:" + lostVisibility + "justCompleted:"
				+ justCompleted);
		if (lostVisibility || justCompleted) {
			mSystemFacade.cancelNotification(info.mId);
			info.mHasActiveThread = false;
		}
		Logger.d("cooker", "-----------updateDownload" + info.mId);
		info.startIfReady(now);
	}

}
