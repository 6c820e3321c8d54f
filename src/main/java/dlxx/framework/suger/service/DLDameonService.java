/*
 * Wraps a native watcher for this app's XMPP service. The native library is loaded once per class,
 * and if loading fails, monitor creation becomes a no-op. The constructor derives the socket path
 * and the monitored component name from the context's package. The static running check matches
 * against that component.
 */
package dlxx.framework.suger.service;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.List;

public class DLDameonService {
	private static boolean isRun = true;
	private static String path = "/data/data/dlxx.framework/my.sock";
	private static String mMonitoredService = "dlxx.framework/dlxx.framework.suger.service.XmppService";
	private static final String PACKAGE = "dlxx.framework";
	private volatile boolean bHeartBreak = false;
	private boolean mRunning = true;
	private Context mContext;

	public DLDameonService(Context context) {
		this.mContext = context;
		// These fields are static, so each construction overwrites them for the whole class,
		// including for isServiceRunning.
		path = "/data/data/" + mContext.getPackageName() + "/my.sock";
		mMonitoredService = mContext.getPackageName()
				+ "/dlxx.framework.suger.service.XmppService";
	}

	private native boolean createWatcher(String path, String pkgName,
			String cls);

	private native int sendMsgToMonitor(String msg);

	private native boolean connectToMonitor();

	static {
		try {
			System.loadLibrary("dldameonservice");
			Log.e("jdoe", "System.loadLibrary dldameonservice +++");
		} catch (UnsatisfiedLinkError | Exception e) {
			Log.e("jdoe", "System.loadLibrary Exception=" + e.toString());
			isRun = false;
		}
	}

	public void createAppMonitor(String userId) {
		if (!isRun) {
			return;
		}
		boolean result = createWatcher(userId, path, mMonitoredService);

		if (!result) {
			Log.e("Watcher", "<<Monitor created failed>>");
		}
	}

	public static boolean isServiceRunning(Context context) {
		boolean result = false;
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Scans at most 1024 running services and compares each flattened component name, written
		// as package slash class, with the monitored one.
		List<ActivityManager.RunningServiceInfo> serviceList = 
				manager.getRunningServices(1024);

		for (int i = 0; i < serviceList.size(); i++) {
			if (mMonitoredService.equals(serviceList.get(i).service.flattenToString())) {
				return true;
			}
		}
		return result;
	}
}
