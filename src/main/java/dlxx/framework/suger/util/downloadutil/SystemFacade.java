/*
 * Collects the clock, thread start and notification cancel calls that the download code uses.
 */
package dlxx.framework.suger.util.downloadutil;

/**
 * 下载服务用到的系统功能
 */
public interface SystemFacade {

	long currentTimeMillis();

	void startThread(Thread thread);

	void cancelNotification(long id);

	void cancelAllNotifications();
}
