/*
 * Checks the popup menu of MainActivity and the log controls of AboutActivity against a local
 * BackendServer. popupItem opens the popup from the more button, clicks one item in the latest
 * PopupWindow, and idles the main looper so the item's work is done before the test checks it. The
 * About test writes, reports and clears the log file at Logger.LOG_FILE_PATH, and reads what the
 * server received through server.logs().
 */
package dlxx.framework.Acticity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendServer;

import dlxx.framework.R;
import dlxx.framework.TestEnv;
import dlxx.framework.suger.util.Logger;

import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class PopupAndSettingsTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		TestEnv.reset();
		server = new BackendServer();
		TestEnv.useServer(server);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void popupItem(MainActivity activity, int id) {
		activity.findViewById(R.id.more).performClick();
		// The latest popup is looked up again after every click on more, so each call acts on the
		// popup that click just showed.
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mainActivityPopupItems() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		CordovaWebView web = MainPagesTest.appView(activity);
		activity.loadUrl("file:///android_asset/news_0603/second.html");
		popupItem(activity, R.id.cordova_pop_menu_goback);
		assertEquals(MainPagesTest.BUNDLED, web.getUrl());
		popupItem(activity, R.id.cordova_pop_menu_forward);
		assertEquals("file:///android_asset/news_0603/second.html", web.getUrl());
		popupItem(activity, R.id.cordova_pop_menu_refresh);
		assertEquals("file:///android_asset/news_0603/second.html", web.getUrl());

		// A menu added through the plugin fills the app1 slot of the popup; its label is the
		// second argument, and clicking it sends the third argument as JavaScript.
		web.exec("AppMenuCordovaPlugin", "addMenu", "m1", "[\"1\",\"签到\",\"app1()\"]");
		shadowOf(Looper.getMainLooper()).idle();
		popupItem(activity, R.id.cordova_pop_menu_app1);
		assertTrue(web.getSentJavascript().contains("app1()"));
		assertEquals("签到", ((TextView) shadowOf(activity.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.cordova_pop_menu_app1)).getText().toString());

		// The screen-lock item toggles: the first click locks the orientation, and the second sets
		// it back to sensor.
		popupItem(activity, R.id.cordova_pop_menu_screen_locked);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());
		popupItem(activity, R.id.cordova_pop_menu_screen_locked);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());

		popupItem(activity, R.id.cordova_pop_menu_screen_logout);
		assertEquals(LoginOutActivity.class.getName(),
				MainPagesTest.started(activity).getComponent().getClassName());
	}

	@Test
	public void aboutScreenReportsAndClearsTheLog() throws Exception {
		ActivityController<AboutActivity> screen = Robolectric.buildActivity(AboutActivity.class).setup();
		AboutActivity about = screen.get();
		shadowOf(Looper.getMainLooper()).idle();
		about.findViewById(R.id.mReport).performClick();
		// With no log content, a report ends in the empty-log toast. It is awaited because the
		// report finishes asynchronously.
		TestEnv.await(() -> "日志为空!".equals(ShadowToast.getTextOfLatestToast()));

		CheckBox debug = (CheckBox) about.findViewById(R.id.mCheckDebugOpen);
		// Checking the debug box turns on Logger.WRITE_SDCARD_LOG, so Logger.e writes to the file,
		// which stays after the box is unchecked.
		debug.setChecked(true);
		assertTrue(Logger.WRITE_SDCARD_LOG);
		Logger.e("test", "写入日志");
		debug.setChecked(false);
		assertTrue(new File(Logger.LOG_FILE_PATH).length() > 0);
		about.findViewById(R.id.mReport).performClick();
		// A successful report uploads the file's content and then deletes the file.
		TestEnv.await(() -> "日志上报成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.logs().get(0).contains("写入日志"));
		assertFalse(new File(Logger.LOG_FILE_PATH).exists());

		FileWriter writer = new FileWriter(Logger.LOG_FILE_PATH);
		writer.write("x");
		writer.close();
		// Clearing deletes the file at once, so no wait is needed.
		about.findViewById(R.id.mClear).performClick();
		assertFalse(new File(Logger.LOG_FILE_PATH).exists());

		new FileWriter(Logger.LOG_FILE_PATH).append("y").close();
		about.findViewById(R.id.mReport).performClick();
		// The activity is destroyed while this report is still running, and the report must still
		// finish: a second upload arrives and the file is gone.
		screen.pause().stop().destroy();
		TestEnv.await(() -> server.logs().size() == 2 && !new File(Logger.LOG_FILE_PATH).exists());
		// The pause and the final idle let any work the report posted back to the main thread run
		// before the test ends.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
