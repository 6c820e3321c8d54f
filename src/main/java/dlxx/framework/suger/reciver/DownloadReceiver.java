/*
 * Wakes the download service whenever the retry alarm fires; the intent's contents are ignored and
 * an explicit intent starts DownloadService, or delivers another start to it if it is already
 * running.
 */
package dlxx.framework.suger.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dlxx.framework.suger.service.DownloadService;

/**
 * 下载重试闹钟（android.intent.action.DOWNLOAD_WAKEUP）的接收者：唤起下载服务
 */
public class DownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, DownloadService.class));
	}
}
