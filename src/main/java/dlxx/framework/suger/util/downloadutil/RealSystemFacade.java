/*
 * Implements SystemFacade with the real clock, Thread.start and the system NotificationManager.
 */
package dlxx.framework.suger.util.downloadutil;

import android.app.NotificationManager;
import android.content.Context;

public class RealSystemFacade implements SystemFacade {

	private final NotificationManager mNotificationManager;

	public RealSystemFacade(Context context) {
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	@Override
	public void startThread(Thread thread) {
		thread.start();
	}

	@Override
	public void cancelNotification(long id) {
		// Ids are narrowed to int as DownloadNotification does when posting, so the cancel matches
		// the posted notification.
		mNotificationManager.cancel((int) id);
	}

	@Override
	public void cancelAllNotifications() {
		mNotificationManager.cancelAll();
	}
}
