/*
 * Calls each Cordova plugin on the main page through CordovaWebView.exec, as page JavaScript
 * would, and checks the callback it answers with and any activity it starts. exec gives each call
 * a fresh callback id and idles the main looper so plugin work posted there runs. resultOf then
 * scans the JavaScript sent by the web view for that id's cordova.callbackFromNative call and
 * turns it into "ok ..." or "error ..." text. setUp clears the static FusionField menu state so
 * that menus added in one test do not carry over into the next.
 */
package dlxx.framework.Acticity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import dlxx.framework.TestEnv;
import dlxx.framework.suger.db.AppDbProdiver;
import dlxx.framework.suger.mode.AccountModel;
import dlxx.framework.suger.util.DeviceUtil;
import dlxx.framework.suger.util.FusionField;
import dlxx.framework.suger.util.SQLiteUtils;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

	private AnimationMainActivity activity;
	private CordovaWebView web;
	/**
	 * JUnit creates a new instance for each test, so this id counter starts at zero in every test.
	 */
	private int calls;

	@Before
	public void setUp() throws Exception {
		TestEnv.reset();
		activity = Robolectric.buildActivity(AnimationMainActivity.class).setup().get();
		Field field = CordovaActivity.class.getDeclaredField("appView");
		field.setAccessible(true);
		web = (CordovaWebView) field.get(activity);
		// FusionField keeps menu entries in static fields that outlive the activity, so they are
		// emptied here; otherwise entries added in an earlier test would still be present.
		FusionField.cordova_app_menu.clear();
		FusionField.cordova_app_map.clear();
		FusionField.cordova_app_title1 = "";
	}

	/** Calls the plugin as the page does and returns what came back: "ok|error message" or null. */
	private String exec(String service, String action, String args) {
		// The counter is shared by all services, so after two calls a KeyValueCordovaPlugin call
		// gets the id "KeyValueCordovaPlugin3".
		String id = service + (++calls);
		web.exec(service, action, id, args);
		shadowOf(Looper.getMainLooper()).idle();
		return resultOf(id);
	}

	private String resultOf(String id) {
		List<String> js = web.getSentJavascript();
		// The scan runs from the newest line backwards, so a later callback for the same id wins
		// over an earlier one.
		for (int i = js.size() - 1; i >= 0; i--) {
			String s = js.get(i);
			// The quote and comma after the id keep "X1" from matching a callback for "X12".
			if (s.startsWith("cordova.callbackFromNative('" + id + "',")) {
				String rest = s.substring(s.indexOf("',") + 2);
				// Success is read from the word after the id. The payload is whatever lies between
				// the first '[' and the last ']', so a rest of true,1,["v"],false); gives ok "v".
				boolean ok = rest.startsWith("true");
				return (ok ? "ok " : "error ") + rest.substring(rest.indexOf('[') + 1, rest.lastIndexOf(']'));
			}
		}
		// Null means no callback was sent for this id, which the last test relies on.
		return null;
	}

	private Intent started() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void appMenuAddsRefusesDuplicatesRemovesAndExits() throws Exception {
		assertEquals("ok {\"result\":true,\"msg\":\"添加成功\"}",
				exec("AppMenuCordovaPlugin", "addAppMenu", "[\"yd_app_p1.png\",\"新闻\",\"openNews()\"]"));
		assertEquals("error {\"result\":false,\"msg\":\"menu已添加\"}",
				exec("AppMenuCordovaPlugin", "addAppMenu", "[\"yd_app_p1.png\",\"新闻\",\"openNews()\"]"));
		// Adding one app menu gives 6 entries, so the main page starts with 5. The refused
		// duplicate leaves the count at 6.
		assertEquals(6, activity.menuObjects.size());
		exec("AppMenuCordovaPlugin", "addMenu", "[\"1\",\"签到\",\"signIn()\"]");
		assertEquals(7, activity.menuObjects.size());

		assertEquals("ok {\"result\":true}", exec("AppMenuCordovaPlugin", "removeAppMenu", "[]"));
		// removeAppMenu drops the count from 7 back to 5, removing both entries added above.
		assertEquals(5, activity.menuObjects.size());

		assertEquals("ok {\"result\":true}", exec("AppMenuCordovaPlugin", "exitApp", "[]"));
		Intent exit = started();
		assertEquals(StartActivity.class.getName(), exit.getComponent().getClassName());
		assertTrue(exit.getBooleanExtra("isFinish", false));
		// exitApp starts exactly one activity, so the next lookup finds none.
		assertEquals(null, started());
		assertEquals("ok {\"result\":true}", exec("AppMenuCordovaPlugin", "showMenu", "[\"true\"]"));
		// An action the plugin does not know still answers, with an error callback.
		assertTrue(exec("AppMenuCordovaPlugin", "nothing", "[]").startsWith("error"));
	}

	@Test
	public void keyValueSavesReadsAndDeletes() {
		// Before anything is saved the value is empty. After a save, a missing key reads "default"
		// (the "other" key below). After deleteFile it reads empty again, until the next save.
		assertEquals("ok {\"value\":\"\"}", exec("KeyValueCordovaPlugin", "getValue", "[\"k\"]"));
		assertEquals("ok {\"result\":true}", exec("KeyValueCordovaPlugin", "save", "[\"k\",\"v1\"]"));
		assertEquals("ok {\"value\":\"v1\"}", exec("KeyValueCordovaPlugin", "getValue", "[\"k\"]"));
		assertEquals("ok {\"value\":\"default\"}", exec("KeyValueCordovaPlugin", "getValue", "[\"other\"]"));
		assertEquals("ok {\"result\":true}", exec("KeyValueCordovaPlugin", "deleteFile", "[]"));
		assertEquals("ok {\"value\":\"\"}", exec("KeyValueCordovaPlugin", "getValue", "[\"k\"]"));
		exec("KeyValueCordovaPlugin", "save", "[\"k2\",\"v2\"]");
		assertEquals("ok {\"value\":\"default\"}", exec("KeyValueCordovaPlugin", "getValue", "[\"k\"]"));
	}

	@Test
	public void loadConfigAnswersWithAndWithoutAnAccount() {
		// Without a stored account, loginsession answers with a message, and getAccountNumber
		// reports login false with the device id.
		assertEquals("ok {\"result\":\"无帐号绑定！\"}", exec("LoadConfig", "loginsession", "[]"));
		assertEquals("ok {\"login\":false,\"accountID\":\"" + DeviceUtil.getDeviceId() + "\"}",
				exec("LoadConfig", "getAccountNumber", "[]"));
		// Once an account is stored, both actions use its first argument as the id, and
		// loginsession uses the second as the name.
		SQLiteUtils.setLastLoginAccount(new AccountModel("7", "13600000000", "名", "", "", "", "0", "",
				"", "", "0", "1002", "1000"));
		assertEquals("ok {\"id\":\"7\",\"name\":\"13600000000\"}", exec("LoadConfig", "loginsession", "[]"));
		assertEquals("ok {\"login\":true,\"accountID\":\"7\"}", exec("LoadConfig", "getAccountNumber", "[]"));
		exec("LoadConfig", "launchSetting", "[]");
		Intent about = started();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		// launchSetting starts AboutActivity in a new task.
		assertTrue((about.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void messageWatchListenerReportsANewlyStoredMessage() {
		String id = "MessageWatchListener" + (++calls);
		// The id is kept because this listener answers later, when a message row is inserted, not
		// in reply to the call itself.
		web.exec("MessageWatchListener", "messageupdated", id, "[]");
		dlxx.xmpp.MessageModel message = new dlxx.xmpp.MessageModel();
		message.msg_id = "m9";
		message.msg_type = 2;
		message.msg_body_type = 1;
		message.sub_url = "";
		message.msg_body = "新应用";
		message.timestamp = "1700000000";
		message.app_id = "a1";
		// Inserting through the content resolver is what triggers the listener. After the idle, it
		// reports app_id, the timestamp as a number, a count of 1 and the body.
		RuntimeEnvironment.getApplication().getContentResolver().insert(
				AppDbProdiver.MessagesColumns.CONTENT_URI, message.getContentValues());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ok {\"app_id\":\"a1\",\"time\":1700000000,\"Num\":1,\"msg_body\":\"新应用\"}", resultOf(id));
		// The callback line ends with true, the keep-callback flag, so the listener stays
		// registered for later messages.
		assertTrue(web.getSentJavascript().get(web.getSentJavascript().size() - 1).endsWith("true);"));
		int sent = web.getSentJavascript().size();
		RuntimeEnvironment.getApplication().getContentResolver().delete(
				AppDbProdiver.MessagesColumns.CONTENT_URI, "msg_id = ?", new String[] { "m9" });
		shadowOf(Looper.getMainLooper()).idle();
		// Deleting the row sends no further JavaScript, so the count is unchanged.
		assertEquals(sent, web.getSentJavascript().size());
	}

	@Test
	public void phoneDialsAndRefusesAnEmptyNumber() {
		// The number is turned into a tel: URI in an ACTION_DIAL intent; an empty number is
		// refused with the payload 2.
		assertEquals("ok \"执行跳转成功...\"", exec("PhoneCordovaPlugin", "action_go_to_dial", "[\"10086\"]"));
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		assertEquals("error 2", exec("PhoneCordovaPlugin", "action_go_to_dial", "[\"\"]"));
	}

	@Test
	public void startLoginReturnsTheStoredAccount() {
		String id = "SugerStartLoginPlugin" + (++calls);
		web.exec("SugerStartLoginPlugin", "startactivity", id, "[]");
		// startactivity starts LoginActivity for a result with request code 1001, and it answers
		// only when that result comes back.
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(1001, login.requestCode);
		// The account is stored before the result is delivered, because the OK answer reports the
		// stored account's first two fields as nameId and nameCode.
		SQLiteUtils.setLastLoginAccount(new AccountModel("8", "13500000000", "名", "", "", "", "0", "",
				"", "", "0", "1002", "1000"));
		shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
		assertEquals("ok {\"nameId\":\"8\",\"nameCode\":\"13500000000\"}", resultOf(id));
		id = "SugerStartLoginPlugin" + (++calls);
		web.exec("SugerStartLoginPlugin", "startactivity", id, "[]");
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		// A canceled login result answers with an error.
		assertEquals("error \"登录失败\"", resultOf(id));

		// These three calls send no callback, so resultOf returns null for each.
		assertEquals(null, exec("SetAppConfigCordovaPlugin", "setAppToolsBar", "[]"));
		assertEquals(null, exec("UserEventUploadCordovaPlugin", "htmlEventUpload", "[\"1\",\"2\",\"3\"]"));
		assertEquals(null, exec("BindAccount2CordovaPlugin", "bindAccount2", "[]"));
	}
}
