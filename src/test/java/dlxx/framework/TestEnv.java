package dlxx.framework;

import dlxx.framework.suger.manager.DBManager;
import dlxx.framework.suger.util.FusionField;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Robolectric keeps the app's static state between tests: point it at this test's application.
 */
public class TestEnv {

	public static void reset() throws Exception {
		FusionField.mAppContext = RuntimeEnvironment.getApplication();
		Field singleton = DBManager.class.getDeclaredField("sSingleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
		Field context = DBManager.class.getDeclaredField("mContext");
		context.setAccessible(true);
		context.set(null, null);
	}
}
