package dlxx.framework;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import dlxx.framework.suger.manager.ConnectionManager;
import dlxx.framework.suger.manager.DBManager;
import dlxx.framework.suger.manager.DownloadCallback;
import dlxx.framework.suger.manager.DownloadController;
import dlxx.framework.suger.manager.MessageManager;
import dlxx.framework.suger.manager.Xmpp.XmppConnectionManager;
import dlxx.framework.suger.manager.Xmpp.XmppManager;
import dlxx.framework.suger.service.XmppService;
import dlxx.framework.suger.util.FusionField;
import dlxx.framework.suger.util.XmppUtil;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/**
 * The app as Robolectric starts it for each test (robolectric.properties). Robolectric keeps
 * static state between tests in one run, so what the previous test's app left behind is cleared
 * first; then the host's part: XmppService's real binder is registered for bindService, which
 * Robolectric does not perform itself. Then the app's own onCreate runs.
 */
public class TestApplication extends Application {

	@Override
	public void onCreate() {
		TestEnv.destroyServices();
		// no test reaches the addresses the code names: until a test starts its stand-ins, they
		// point at a closed port on this machine
		TestEnv.useBase("http://127.0.0.1:1/netplatform-web/service/");
		try {
			clear(DBManager.class, "sSingleton");
			clear(DBManager.class, "mContext");
			clear(DownloadController.class, "mDownloadManager");
			clear(MessageManager.class, "instance");
			clear(DownloadCallback.class, "instance");
			Field callbacks = DownloadController.class.getDeclaredField("mDownloadCallbacks");
			callbacks.setAccessible(true);
			((java.util.Collection<?>) callbacks.get(null)).clear();
			clear(XmppManager.class, "instance");
			XmppService old = XmppService.instance;
			if (old != null) {
				Field done = XmppService.class.getDeclaredField("done");
				done.setAccessible(true);
				done.set(old, true);
			}
			XmppService.instance = null;
			XmppConnectionManager.getInstance().clearConn();
			ConnectionManager.getInstance(this).mListeners.clear();
			XmppUtil.iservice = null;
			FusionField.loginUser = null;
			FusionField.lockStatus = 0;
			FusionField.netPlatForm.clear();
			FusionField.appFloderDir = null;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		shadowOf(this).setComponentNameAndServiceForBindService(
				new ComponentName(this, XmppService.class),
				Robolectric.buildService(XmppService.class).get().onBind(null));
		super.onCreate();
	}

	private static void clear(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}
}
