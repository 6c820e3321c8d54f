/*
 * Handles app-wide broadcasts. It logs each received action, ignores empty actions and boot
 * completion, and for the lock-mobile action shows a short device-locked toast only when the
 * boolean extra is true. It also offers a foreground check that compares the package of the top
 * running task with the application's own package.
 */
package dlxx.framework.suger.reciver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import dlxx.framework.R;
import dlxx.framework.suger.util.FusionField;

import java.util.List;

public class BasicReceiver extends BroadcastReceiver {

	private Object syncObj = new Object();

	/**
	 * Asks for just the most recent task, and returns false when that list is empty or its top
	 * activity belongs to another package.
	 */
	public boolean isAppForeground() {
		ActivityManager am = (ActivityManager) FusionField.mAppContext
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);
		if (!info.isEmpty()) {
			ComponentName topActivity = info.get(0).topActivity;
			String currentAppName = topActivity.getPackageName();
			if (currentAppName.equals(FusionField.mAppContext.getPackageName()))
			{
				// The app is foreground
				return true;
			}
		}

		// current is background
		return false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(BasicReceiver.class.getName(), "Receive Action " + intent.getAction());

		// The lock belongs to this receiver instance, so it only serialises calls made on this
		// same object.
		synchronized (syncObj) {
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}

			if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
				return;
			}

			// Lock mobile Broadcast action
			if (action.equals("com.dlxx.mam.external.action.SHOW_LOCK_MOBILE")) {
				// A missing extra defaults to false, so it is handled like an unlock and only
				// logged.
				boolean isLockMobile = intent.getBooleanExtra(
						"isLockMobile", false);
				if (isLockMobile) {
					Log.e("BasicReceiver", "BROADCAST_LOCK_MOBILE isLockMobile=true");
					Toast.makeText(
							FusionField.mAppContext,
							FusionField.mAppContext.getResources().getString(
									R.string.device_locked), Toast.LENGTH_SHORT)
							.show();
				} else {
					Log.e("BasicReceiver", "BROADCAST_LOCK_MOBILE isLockMobile=false");
				}
				return;
			}
		}
	}

}
