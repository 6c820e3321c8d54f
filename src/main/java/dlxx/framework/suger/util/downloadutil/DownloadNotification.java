/*
 * Keeps one notification per download id, showing progress while a row runs or waits and a done
 * message on success. Deleted and failed rows have their notification removed. The constructor
 * creates a low-importance channel on API 26 and later, and updateNotification builds each
 * notification against it.
 */
package dlxx.framework.suger.util.downloadutil;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import dlxx.framework.R;

/**
 * 安装包下载的通知：进行中显示进度，成功后显示完成
 */
public class DownloadNotification {

	private static final String CHANNEL = "download";

	private final Context mContext;
	private final SystemFacade mSystemFacade;
	private final NotificationManager mNotificationManager;

	public DownloadNotification(Context context, SystemFacade systemFacade) {
		mContext = context;
		mSystemFacade = systemFacade;
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL,
					context.getString(R.string.downloadint_new_client),
					NotificationManager.IMPORTANCE_LOW));
		}
	}

	public void updateNotification(DownloadInfo info) {
		// A failed row is completed but not successful. It loses its notification, and so does a
		// deleted row.
		if (info.mDeleted || (Downloads.isStatusCompleted(info.mStatus)
				&& !Downloads.isStatusSuccess(info.mStatus))) {
			mSystemFacade.cancelNotification(info.mId);
			return;
		}
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26
				? new Notification.Builder(mContext, CHANNEL) : new Notification.Builder(mContext);
		builder.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(mContext.getString(R.string.downloadint_new_client));
		if (Downloads.isStatusSuccess(info.mStatus)) {
			builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
					.setContentText(mContext.getString(R.string.download_complete));
		} else if (info.mTotalBytes > 0) {
			// The bar shows the percentage of a known total: 2500 of 10000 bytes shows 25. A total
			// of zero or less shows an indeterminate bar.
			builder.setOngoing(true).setProgress(100,
					(int) (info.mCurrentBytes * 100 / info.mTotalBytes), false);
		} else {
			builder.setOngoing(true).setProgress(100, 0, true);
		}
		// The id is narrowed to int the same way RealSystemFacade.cancelNotification narrows it,
		// so a later cancel hits this notification.
		mNotificationManager.notify((int) info.mId, builder.build());
	}
}
