/*
 * Drives the launch screens and the main Cordova page under Robolectric, checking which activity
 * each step starts, which URL the web view shows, and how the back key, the menus and the reload
 * broadcasts behave. Before each test, TestEnv.reset() runs, a local BackendServer is installed
 * through TestEnv.useServer, and a PushServer is started on the loopback address. That server's
 * port is written into NetPlatHostAddress so the push client reaches it. The static helpers
 * appView and started, and the BUNDLED constant, are also used by the sibling test classes in this
 * package.
 */
package dlxx.framework.Acticity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import backend.PushServer;

import dlxx.framework.R;
import dlxx.framework.TestEnv;
import dlxx.framework.suger.util.DeviceUtil;
import dlxx.framework.suger.util.NetPlatHostAddress;
import dlxx.framework.suger.util.SQLiteUtils;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainPagesTest {

	/**
	 * The first page the Cordova activity loads; the tests compare against it to tell when the web
	 * view went back to, or reloaded, the start page.
	 */
	static final String BUNDLED = "file:///android_asset/news_0603/index.html";
	private BackendServer server;
	private PushServer push;

	@Before
	public void setUp() throws Exception {
		TestEnv.reset();
		server = new BackendServer();
		TestEnv.useServer(server);
		push = new PushServer("127.0.0.1");
		// These are static fields, so they are set again in every setUp, before any activity is
		// built inside a test, so that start-up code reading them sees the local push server.
		NetPlatHostAddress.XMPP_SERVER_HOST = "127.0.0.1";
		NetPlatHostAddress.XMPP_SERVER_PORT = push.port();
	}

	@After
	public void tearDown() {
		// Both servers are stopped after every test so that no listener is still running when the
		// next test starts its own.
		server.stop();
		push.stop();
	}

	static CordovaWebView appView(CordovaActivity activity) throws Exception {
		// appView is declared on CordovaActivity, and getDeclaredField only searches the class it
		// is called on, so the lookup must go through CordovaActivity.class, not the subclass.
		Field field = CordovaActivity.class.getDeclaredField("appView");
		field.setAccessible(true);
		return (CordovaWebView) field.get(activity);
	}

	static Intent started(Activity activity) {
		// Each getNextStartedActivity call consumes the intent it returns, so a second call yields
		// the next one or null.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (intent == null) {
			// Starts made through the application context are recorded on the application's
			// shadow, not the activity's, so that shadow is checked when the activity has none.
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return intent;
	}

	static boolean isExit(Intent intent) {
		// An exit is modelled as a start of StartActivity with isFinish set; a missing extra
		// counts as false, and null is accepted so started(...) can be passed in directly.
		return intent != null && StartActivity.class.getName().equals(intent.getComponent().getClassName())
				&& intent.getBooleanExtra("isFinish", false);
	}

	@Test
	public void firstOpenShowsTheWelcomePageThenTheBundledPage() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent welcome = started(start);
		assertEquals(WelcomePageActivity.class.getName(), welcome.getComponent().getClassName());
		// The welcome page is started with NO_HISTORY, so it is not kept on the back stack.
		assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
		WelcomePageActivity page = Robolectric.buildActivity(WelcomePageActivity.class, welcome).setup().get();
		// Advancing the main looper clock by two seconds lets delayed work posted by the welcome
		// page run; only then has it started the main activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent main = started(page);
		assertEquals(AnimationMainActivity.class.getName(), main.getComponent().getClassName());
		AnimationMainActivity activity = Robolectric.buildActivity(AnimationMainActivity.class, main).setup().get();
		assertEquals(BUNDLED, appView(activity).getUrl());
		assertNotNull(activity.findViewById(R.id.webview_title));
		assertEquals(View.GONE, activity.findViewById(R.id.back).getVisibility());
		// Reaching the main page clears the first-open flag, so the next launch skips the welcome
		// page.
		assertFalse(SQLiteUtils.isFirstOpen());
	}

	@Test
	public void aLaterOpenGoesToTheMainPageAndReachesTheServers() throws Exception {
		// Reading the config before StartActivity is built makes this run count as a later open;
		// the next assertion requires StartActivity to go straight to the main page.
		SQLiteUtils.getConfig();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent main = started(start);
		assertEquals(AnimationMainActivity.class.getName(), main.getComponent().getClassName());
		Robolectric.buildActivity(AnimationMainActivity.class, main).setup();
		// The push server's online list is compared against the lowercased device id.
		final String me = DeviceUtil.getDeviceId().toLowerCase();
		// Polled with TestEnv.await instead of asserted once, because both requests and the push
		// login arrive some time after setup returns.
		TestEnv.await(() -> server.requests().contains("checkDeviceLocked.do")
				&& server.requests().contains("getAppVersion.do") && push.online().contains(me));
	}

	@Test
	public void doubleBackExits() throws Exception {
		AnimationMainActivity activity = Robolectric.buildActivity(AnimationMainActivity.class).setup().get();
		// Only an ACTION_UP event is built, and the same object is dispatched twice to model two
		// presses.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		activity.dispatchKeyEvent(back);
		assertEquals("再按返回键退出应用", ShadowToast.getTextOfLatestToast());
		// The first press only shows the toast; nothing is started until the second press.
		assertEquals(null, started(activity));
		activity.dispatchKeyEvent(back);
		assertTrue(isExit(started(activity)));
	}

	private static View menuRow(AnimationMainActivity activity, String title) {
		// Pending main-thread work is run before the click, and again after it, so the dialog
		// fragment's commit has happened and findFragmentByTag finds it with its view built.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.support.v4.app.DialogFragment menu = (android.support.v4.app.DialogFragment) activity
				.getSupportFragmentManager().findFragmentByTag("ContextMenuDialogFragment");
		View row = find(menu.getView(), title);
		if (row != null) {
			return row;
		}
		throw new AssertionError("no menu item " + title);
	}

	/** The parent (menu row) of the text view showing this text. */
	static View find(View view, String text) {
		// The search is depth-first in child order, so the first text view whose whole text equals
		// the title wins; a non-group view that does not match yields null.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (View) view.getParent();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void contextAndOptionsMenus() throws Exception {
		AnimationMainActivity activity = Robolectric.buildActivity(AnimationMainActivity.class).setup().get();
		CordovaWebView web = appView(activity);
		// Loading second.html puts it on top of BUNDLED in the history, which is what the back and
		// forward rows move between.
		activity.loadUrl("file:///android_asset/news_0603/second.html");
		menuRow(activity, "后退").performClick();
		assertEquals(BUNDLED, web.getUrl());
		menuRow(activity, "前进").performClick();
		assertEquals("file:///android_asset/news_0603/second.html", web.getUrl());
		menuRow(activity, "刷新").performClick();
		// Refreshing keeps the history, so going back is still possible.
		assertTrue(web.canGoBack());
		menuRow(activity, "退出登录").performClick();
		assertEquals(LoginOutActivity.class.getName(), started(activity).getComponent().getClassName());
		menuRow(activity, "退出").performClick();
		assertTrue(isExit(started(activity)));

		// The plugin is called as page JavaScript would call it; the idle lets the plugin's menu
		// update run before the menu is opened again.
		web.exec("AppMenuCordovaPlugin", "addMenu", "cb1", "[\"1\",\"签到\",\"signIn()\"]");
		shadowOf(Looper.getMainLooper()).idle();
		menuRow(activity, "签到").performClick();
		// Clicking a row the plugin added sends that row's third argument to the page as
		// JavaScript.
		assertTrue(web.getSentJavascript().contains("signIn()"));
		web.exec("AppMenuCordovaPlugin", "addAppMenu", "cb2", "[\"yd_app_p1.png\",\"打卡\",\"punch()\"]");
		shadowOf(Looper.getMainLooper()).idle();
		menuRow(activity, "打卡").performClick();
		assertTrue(web.getSentJavascript().contains("punch()"));

		// Each RoboMenuItem carries only the item id, which is passed straight to
		// onOptionsItemSelected.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.login));
		assertEquals(LoginActivity.class.getName(), started(activity).getComponent().getClassName());
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.about));
		assertEquals(AboutActivity.class.getName(), started(activity).getComponent().getClassName());
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.exit));
		// The exit item finishes this activity instead of starting StartActivity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void reloadBroadcastsReloadThePageOnce() throws Exception {
		AnimationMainActivity activity = Robolectric.buildActivity(AnimationMainActivity.class).setup().get();
		CordovaWebView web = appView(activity);
		activity.loadUrl("file:///android_asset/news_0603/second.html");
		// reload_webview keeps second.html and its history, as the two assertions below check.
		activity.sendBroadcast(new Intent("reload_webview"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("file:///android_asset/news_0603/second.html", web.getUrl());
		assertTrue(web.canGoBack());

		// Earlier toasts are cleared so that the count below sees only toasts from this broadcast,
		// which must show exactly one.
		ShadowToast.reset();
		activity.sendBroadcast(new Intent("dlxx.framework.permission.RELOAD"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BUNDLED, web.getUrl());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("界面已加载更新", ShadowToast.getTextOfLatestToast());

		activity.loadUrl("file:///android_asset/news_0603/second.html");
		// The logout reload both returns to the start page and, as the last JavaScript sent, calls
		// LoginOut() in it.
		activity.sendBroadcast(new Intent("reload_webview_loginout"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BUNDLED, web.getUrl());
		List<String> js = web.getSentJavascript();
		assertEquals("LoginOut()", js.get(js.size() - 1));
	}
}
