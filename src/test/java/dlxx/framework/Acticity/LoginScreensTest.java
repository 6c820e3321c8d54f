/*
 * Robolectric tests that drive the login, third-party login, phone registration, password reset
 * and logout screens against a local BackendServer. Each test types into fields, clicks buttons,
 * and uses TestEnv.await to wait until a condition holds. It then checks what the user sees
 * (toasts, finishing, results) and what the server and SQLiteUtils stored. Third-party clients are
 * imitated by installing their package names in the shadow package manager and handing the screens
 * the answers those clients return.
 */
package dlxx.framework.Acticity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackendServer;

import dlxx.framework.R;
import dlxx.framework.TestEnv;
import dlxx.framework.suger.util.SQLiteUtils;
import dlxx.framework.wxapi.WXEntryActivity;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

	private static final String PHONE = "13712345678";
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		// Each test starts from reset state with its own server, and tearDown stops that server.
		TestEnv.reset();
		server = new BackendServer();
		TestEnv.useServer(server);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void awaitToast(final String text) throws Exception {
		// Only the latest toast is checked, so a later toast can hide an earlier one before the
		// condition is evaluated.
		TestEnv.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static ImageView captcha(Activity login) {
		return (ImageView) login.findViewById(R.id.img_login_captcha);
	}

	/** The text of the captcha picture that the screen shows, as the person in front of it reads it. */
	private String shownCaptchaText(Activity login) {
		// The captcha must be shown as a BitmapDrawable created from bytes, and server.captchaText
		// turns those bytes into the expected answer.
		Bitmap picture = ((BitmapDrawable) captcha(login).getDrawable()).getBitmap();
		return server.captchaText(shadowOf(picture).getCreatedFromBytes());
	}

	private LoginActivity loginScreen() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The captcha arrives asynchronously, so tests wait for an image before typing anything.
		TestEnv.await(() -> captcha(login).getDrawable() != null);
		return login;
	}

	@Test
	public void passwordLoginNeedsTheCaptchaAndStoresTheAccount() throws Exception {
		server.addAccount(PHONE, "abc1234!");
		final LoginActivity login = loginScreen();
		type(login, R.id.et_login_account, PHONE);
		type(login, R.id.et_login_password, "abc1234!");
		type(login, R.id.et_login_captcha, "0000");
		// The old image is kept so the test can wait for the new captcha that the screen loads
		// after a wrong try.
		final Drawable wrongTry = captcha(login).getDrawable();
		login.findViewById(R.id.btn_login).performClick();
		awaitToast("验证码错误");
		assertNull(SQLiteUtils.getLastLoginAccounts());

		TestEnv.await(() -> captcha(login).getDrawable() != wrongTry);
		type(login, R.id.et_login_captcha, shownCaptchaText(login));
		login.findViewById(R.id.btn_login).performClick();
		// A correct login must finish the screen with RESULT_OK and store the account as the last
		// login.
		TestEnv.await(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(PHONE, SQLiteUtils.getLastLoginAccounts().nameCode);
	}

	@Test
	public void qqLoginBindsAPhoneFirstThenLogsIn() throws Exception {
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
		LoginActivity login = loginScreen();

		// On the first answer the openid is unknown, so the screen opens phone binding (type 0)
		// instead of logging in.
		answerQq(login);
		Intent next = awaitStarted(login);
		assertEquals(LoginMobileRegActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("type", -1));

		bindPhone(next);
		// After binding, the server's account carries the openid at unionIds index 5.
		assertEquals("qq-open-1", server.account(PHONE).unionIds.get(5));

		// A second answer with the same openid logs straight in and stores it as the last
		// account's union id.
		answerQq(login);
		TestEnv.await(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("qq-open-1", SQLiteUtils.getLastLoginAccounts().unionId);
	}

	/** The bind-phone screens (type 0) for a third-party account that is not bound yet. */
	private void bindPhone(Intent next) throws Exception {
		// The screen is built from the intent the login screen started, so it keeps type 0.
		LoginMobileRegActivity reg = Robolectric.buildActivity(LoginMobileRegActivity.class, next).setup().get();
		type(reg, R.id.et_phone, PHONE);
		reg.findViewById(R.id.btn_sms_acquire).performClick();
		final LoginMobileSmsActivity sms = Robolectric.buildActivity(LoginMobileSmsActivity.class,
				shadowOf(reg).getNextStartedActivity()).setup().get();
		sms.findViewById(R.id.img_internal_login_identify).performClick();
		// The test waits until the server has issued a code and the screen shows the number, then
		// submits the server's code.
		TestEnv.await(() -> server.smsCode(PHONE) != null
				&& ((TextView) sms.findViewById(R.id.tvPhoneNumber)).getText().length() > 0);
		type(sms, R.id.et_internal_login_identifycode, server.smsCode(PHONE));
		sms.findViewById(R.id.btn_internal_submit).performClick();
		awaitToast("绑定手机号成功");
	}

	@Test
	public void weChatLoginFromThePageBindsAPhoneThenLogsIn() throws Exception {
		server.addAccount(PHONE, "abc1234!");
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		// The login starts from the web page through the Cordova plugin, as a page script would
		// start it.
		AnimationMainActivity page = Robolectric.buildActivity(AnimationMainActivity.class).setup().get();
		CordovaWebView web = MainPagesTest.appView(page);
		web.exec("SugerStartLoginPlugin", "startactivity", "login1", "[]");
		// The plugin starts the login for a result. The extra getNextStartedActivity call drains
		// the same start from the list of plain starts, so awaitStarted later sees only new ones.
		Intent toLogin = shadowOf(page).getNextStartedActivityForResult().intent;
		shadowOf(page).getNextStartedActivity();
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
		LoginActivity login = screen.get();

		answerWeChat(screen, server.wechatCode("wx-open-1", "小红"));
		Intent next = awaitStarted(login);
		assertEquals(0, next.getIntExtra("type", -1));
		bindPhone(next);
		assertEquals("wx-open-1", server.account(PHONE).unionIds.get(4));

		// A code the server refuses must show the failure toast, and a later valid code must still
		// log in.
		answerWeChat(screen, "refused-code");
		awaitToast(login.getString(R.string.third_party_login_fail));
		answerWeChat(screen, server.wechatCode("wx-open-1", "小红"));
		TestEnv.await(login::isFinishing);
		// A WeChat login stores loginType 4 and the nickname that came with the code.
		assertEquals("4", SQLiteUtils.getLastLoginAccounts().loginType);
		assertEquals("小红", SQLiteUtils.getLastLoginAccounts().nickName);
		// The login's result is returned to the page, which must call its JavaScript callback for
		// login1 with success and the account's nameCode.
		shadowOf(page).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
		String callback = web.getSentJavascript().get(web.getSentJavascript().size() - 1);
		assertTrue(callback, callback.startsWith("cordova.callbackFromNative('login1',true")
				&& callback.contains("\"nameCode\":\"" + PHONE + "\""));
	}

	/** The WeChat client hands this code to the app's WXEntryActivity; the login screen resumes. */
	private static void answerWeChat(ActivityController<LoginActivity> screen, String code) {
		screen.get().findViewById(R.id.btn_login_weixin).performClick();
		// Clicking the button must start an activity in the client's package.
		Intent client = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals("com.tencent.mm", client.getComponent().getPackageName());
		// The answer carries the SDK's response extras, with error code 0 and the auth code.
		Intent answer = new Intent(screen.get(), WXEntryActivity.class)
				.putExtra("_wxapi_baseresp_errcode", 0).putExtra("_wxapi_sendauth_resp_token", code);
		// Pausing and resuming around WXEntryActivity takes the login screen through onPause and
		// onResume, as when the user returns from the client.
		screen.pause();
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		screen.resume();
	}

	/** The QQ client answers the login it was started for. */
	private static void answerQq(LoginActivity login) throws Exception {
		login.findViewById(R.id.btn_login_qq).performClick();
		Intent client = shadowOf(login).getNextStartedActivityForResult().intent;
		shadowOf(login).getNextStartedActivity();
		assertEquals("com.tencent.mobileqq", client.getComponent().getPackageName());
		// These fields form the client's JSON login answer, and the openid is what the server
		// binds to the phone.
		JSONObject answer = new JSONObject().put("access_token", "token-1").put("expires_in", "7776000")
				.put("openid", "qq-open-1").put("nickname", "小明").put("figureurl_qq_2", "http://q/1.png");
		shadowOf(login).receiveResult(client, Activity.RESULT_OK,
				new Intent().putExtra("key_response", answer.toString()));
	}

	private static Intent awaitStarted(final Activity activity) throws Exception {
		// The one-element array lets the lambda hand back the intent it polled.
		final Intent[] started = new Intent[1];
		TestEnv.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/**
	 * Opens the registration screen with the given type and phone, moves to the code screen and
	 * requests a code. It returns the controller so a test can drive the screen's lifecycle.
	 */
	private ActivityController<LoginMobileSmsActivity> phoneScreens(int type, String phone) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginMobileRegActivity.class);
		intent.putExtra("type", type);
		LoginMobileRegActivity reg = Robolectric.buildActivity(LoginMobileRegActivity.class, intent).setup().get();
		type(reg, R.id.et_phone, phone);
		reg.findViewById(R.id.btn_sms_acquire).performClick();
		ActivityController<LoginMobileSmsActivity> screen = Robolectric.buildActivity(
				LoginMobileSmsActivity.class, shadowOf(reg).getNextStartedActivity()).setup();
		final LoginMobileSmsActivity sms = screen.get();
		sms.findViewById(R.id.img_internal_login_identify).performClick();
		TestEnv.await(() -> ((TextView) sms.findViewById(R.id.tvPhoneNumber)).getText().length() > 0);
		return screen;
	}

	@Test
	public void registerByPhoneChecksNumberPasswordsAndCode() throws Exception {
		// With no type extra, an empty number and a malformed number are each rejected with a
		// toast, and no screen starts.
		LoginMobileRegActivity reg = Robolectric.buildActivity(LoginMobileRegActivity.class).setup().get();
		reg.findViewById(R.id.btn_sms_acquire).performClick();
		assertEquals(reg.getString(R.string.register_input_mobile), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_phone, "12345");
		reg.findViewById(R.id.btn_sms_acquire).performClick();
		assertEquals(reg.getString(R.string.register_mobile_style_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(reg).getNextStartedActivity());

		// Type 1 registers a new account, and mismatched passwords are reported at once on the
		// screen.
		LoginMobileSmsActivity sms = phoneScreens(1, PHONE).get();
		type(sms, R.id.et_internal_login_pwd, "abc1234!");
		type(sms, R.id.et_internal_login_pwd2, "abc1234?");
		type(sms, R.id.et_internal_login_identifycode, "000000");
		sms.findViewById(R.id.btn_internal_submit).performClick();
		assertEquals("您两次输入的密码不一致!", ShadowToast.getTextOfLatestToast());
		type(sms, R.id.et_internal_login_pwd2, "abc1234!");
		sms.findViewById(R.id.btn_internal_submit).performClick();
		// A wrong code is refused, and no account is created on the server.
		awaitToast("验证码错误");
		assertNull(server.account(PHONE));

		type(sms, R.id.et_internal_login_identifycode, server.smsCode(PHONE));
		sms.findViewById(R.id.btn_internal_submit).performClick();
		awaitToast("注册帐号成功");
		assertTrue(sms.isFinishing());
		assertEquals("abc1234!", server.account(PHONE).password);
	}

	@Test
	public void resetPasswordByPhone() throws Exception {
		server.addAccount(PHONE, "old1234!");
		// Type 2 resets the password of an existing account.
		ActivityController<LoginMobileSmsActivity> screen = phoneScreens(2, PHONE);
		LoginMobileSmsActivity sms = screen.get();
		type(sms, R.id.et_internal_login_pwd, "new1234!");
		type(sms, R.id.et_internal_login_pwd2, "new1234!");
		type(sms, R.id.et_internal_login_identifycode, server.smsCode(PHONE));
		sms.findViewById(R.id.btn_internal_submit).performClick();
		// The screen is torn down right after submit, and the success toast and new password must
		// still arrive.
		screen.pause().stop().destroy();
		awaitToast("修改密码成功");
		assertEquals("new1234!", server.account(PHONE).password);
	}

	@Test
	public void logoutDeletesTheAccountAndReloadsThePage() throws Exception {
		server.addAccount(PHONE, "abc1234!");
		LoginActivity login = loginScreen();
		type(login, R.id.et_login_account, PHONE);
		type(login, R.id.et_login_password, "abc1234!");
		type(login, R.id.et_login_captcha, shownCaptchaText(login));
		login.findViewById(R.id.btn_login).performClick();
		// The test waits for the server to record the session before logging out.
		TestEnv.await(() -> server.isLoggedIn(PHONE));

		final java.util.List<String> received = new java.util.ArrayList<String>();
		// This receiver records the reload broadcast that logout must send.
		RuntimeEnvironment.getApplication().registerReceiver(new android.content.BroadcastReceiver() {
			public void onReceive(android.content.Context context, Intent intent) {
				received.add(intent.getAction());
			}
		}, new android.content.IntentFilter("reload_webview_loginout"));
		LoginOutActivity out = Robolectric.buildActivity(LoginOutActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Pending main-thread work runs first, so finishing and local cleanup are done before the
		// checks.
		TestEnv.idleMain();
		assertTrue(out.isFinishing());
		assertNull(SQLiteUtils.getLastLoginAccounts());
		// Exactly one reload broadcast and an ended server session are expected.
		TestEnv.await(() -> !server.isLoggedIn(PHONE) && received.size() == 1);
		assertFalse(server.isLoggedIn(PHONE));
	}
}
