/*
 * Exercises the login and registration managers and request classes against a local BackendServer.
 * Manager calls answer through an Android Handler, and TestEnv.Messages hands those Messages back
 * in order through next(). Request objects such as ExternalLogin4 and Logout deliver their
 * response objects to a TestEnv.Reply instead. Tests assert on message codes, response fields, the
 * server's own records (accounts, login state, request log) and the last-login row in SQLite. The
 * generic HttpConnectionManager wrapper is driven through send, which collects results in a queue.
 */
package dlxx.framework.suger.manager.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Message;

import backend.BackendServer;

import dlxx.framework.TestEnv;
import dlxx.framework.suger.http.login.BaseResponse;
import dlxx.framework.suger.http.login.ImageResponse;
import dlxx.framework.suger.http.login.Logout;
import dlxx.framework.suger.http.response.ExternalLoginResponse;
import dlxx.framework.suger.http.serverinterface.ExternalLogin4;
import dlxx.framework.suger.manager.Http.HttpConnectionManager;
import dlxx.framework.suger.manager.Http.Request;
import dlxx.framework.suger.mode.BaseLogin;
import dlxx.framework.suger.util.FusionCode;
import dlxx.framework.suger.util.FusionField;
import dlxx.framework.suger.util.SQLiteUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpManagersTest {

	/**
	 * Shared by every test; the server keeps the account, SMS code and login state for this
	 * number.
	 */
	private static final String PHONE = "13912345678";
	private BackendServer server;
	private Context context;
	/**
	 * New for each test; managers are given its handler to reply to.
	 */
	private TestEnv.Messages messages;

	@Before
	public void setUp() throws Exception {
		TestEnv.reset();
		server = new BackendServer();
		TestEnv.useServer(server);
		context = RuntimeEnvironment.getApplication();
		messages = new TestEnv.Messages();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void lockCheckBroadcastsTheServersLockState() throws Exception {
		CheckLockStatusManager.getInstance().checkLockStatus();
		// The default passed to getBooleanExtra is the opposite of the expected value, so a
		// broadcast that lacks the extra fails the assertion.
		assertFalse(awaitLockBroadcast().getBooleanExtra("isLockMobile", true));
		// The same check sets FusionField.lockStatus: 0 while unlocked, and 1 once the server
		// marks this device's id as locked.
		assertEquals(0, FusionField.lockStatus);

		server.setLocked(FusionField.DEVICE_ID, true);
		CheckLockStatusManager.getInstance().checkLockStatus();
		assertTrue(awaitLockBroadcast().getBooleanExtra("isLockMobile", false));
		assertEquals(1, FusionField.lockStatus);
	}

	@Test
	public void registerByPhoneNeedsTheSmsCode() throws Exception {
		RegisterManager manager = RegisterManager.getInstance(context);
		// For a number with no account, the SMS request gives 65541.
		manager.sendSmsRequest(PHONE, 1, null, messages.handler, 1);
		assertEquals(65541, messages.next().what);

		// A wrong code gives 65552; the code the server actually issued gives 65553.
		manager.sendSubmitSmsCodeRequest(PHONE, "000000", messages.handler);
		assertEquals(65552, messages.next().what);
		manager.sendSubmitSmsCodeRequest(PHONE, server.smsCode(PHONE), messages.handler);
		assertEquals(65553, messages.next().what);

		// Registering with a password gives 65543, and the server then holds that password for the
		// number.
		manager.sendPhoneRegisterRequest(PHONE, "abc1234!", "0", "", "", messages.handler, 1,
				FusionCode.VERSION_TYPE + "");
		Message done = messages.next();
		assertEquals(65543, done.what);
		assertEquals("abc1234!", server.account(PHONE).password);

		// Once the number is registered, the same SMS request gives 65542 instead of 65541.
		manager.sendSmsRequest(PHONE, 1, null, messages.handler, 1);
		assertEquals(65542, messages.next().what);
	}

	@Test
	public void resetPasswordThroughTheSmsCode() throws Exception {
		server.addAccount(PHONE, "old12345!");
		RegisterManager manager = RegisterManager.getInstance(context);
		// Type 2 against an existing account still gives 65541 and an SMS code; the register call
		// below then replaces the stored password.
		manager.sendSmsRequest(PHONE, 2, null, messages.handler, 2);
		assertEquals(65541, messages.next().what);
		manager.sendSubmitSmsCodeRequest(PHONE, server.smsCode(PHONE), messages.handler);
		assertEquals(65553, messages.next().what);
		manager.sendPhoneRegisterRequest(PHONE, "new12345!", "0", "", "", messages.handler, 2,
				FusionCode.VERSION_TYPE + "");
		assertEquals(65543, messages.next().what);
		assertEquals("new12345!", server.account(PHONE).password);
	}

	@Test
	public void thirdPartyLoginIsBoundToAPhoneThenLogsIn() throws Exception {
		BaseLogin qq = new BaseLogin();
		qq.mLoginType = 5;
		qq.mUnionId = "qq-union-1";
		TestEnv.Reply first = new TestEnv.Reply();
		new ExternalLogin4(1000, qq).sendJsonRequest(first);
		// Before any binding, the server answers this union id with NOT_BOUND.
		assertEquals(BackendServer.NOT_BOUND, ((ExternalLoginResponse) first.next()).resultCode);

		RegisterManager manager = RegisterManager.getInstance(context);
		// The SMS request carries the third-party login type and union id.
		manager.sendSmsRequest(PHONE, qq.mLoginType, qq.mUnionId, messages.handler, 0);
		assertEquals(65541, messages.next().what);
		// Compared with the phone flow, the password is null, the SMS code takes the third
		// argument, and the login type and union id fill the next two.
		manager.sendPhoneRegisterRequest(PHONE, null, server.smsCode(PHONE), qq.mLoginType + "",
				qq.mUnionId, messages.handler, 0, FusionCode.VERSION_TYPE + "");
		assertEquals(65543, messages.next().what);

		TestEnv.Reply second = new TestEnv.Reply();
		// The same union id now logs in with OK, and the last-login row records both the phone
		// number and the union id.
		new ExternalLogin4(1000, qq).sendJsonRequest(second);
		ExternalLoginResponse bound = (ExternalLoginResponse) second.next();
		assertEquals(BackendServer.OK, bound.resultCode);
		assertEquals(PHONE, SQLiteUtils.getLastLoginAccounts().nameCode);
		assertEquals("qq-union-1", SQLiteUtils.getLastLoginAccounts().unionId);
	}

	@Test
	public void captchaThenPasswordLoginStoresTheAccountAndLogoutEndsIt() throws Exception {
		server.addAccount(PHONE, "abc1234!");
		AccountsManager accounts = AccountsManager.getInstance(context);
		accounts.sendCaptcha2Request(messages.handler);
		Message captcha = messages.next();
		// Each captcha arrives as 65536 with image data and a guid that ties a later login to it.
		assertEquals(65536, captcha.what);
		ImageResponse image = (ImageResponse) captcha.obj;
		assertNotNull(image.imageData);

		// A wrong captcha text gives 65538.
		accounts.sendExternalLogin2Request(PHONE, "abc1234!", 1000, "0000", image.guid, 0,
				messages.handler);
		assertEquals(65538, messages.next().what);

		accounts.sendCaptcha2Request(messages.handler);
		image = (ImageResponse) messages.next().obj;
		// A new captcha is fetched, and its real text is read from the server by guid, so the
		// captcha is right this time.
		accounts.sendExternalLogin2Request(PHONE, "abc1234!", 1000, server.captchaText(image.guid),
				image.guid, 0, messages.handler);
		Message ok = messages.next();
		// Success gives 65537 carrying the user, writes the last-login row and marks the number
		// logged in on the server; Logout clears that again.
		assertEquals(65537, ok.what);
		assertEquals(PHONE, ((ExternalLoginResponse) ok.obj).externalUser.nameCode);
		assertEquals(PHONE, SQLiteUtils.getLastLoginAccounts().nameCode);
		assertTrue(server.isLoggedIn(PHONE));

		TestEnv.Reply logout = new TestEnv.Reply();
		new Logout(PHONE, 1000).sendJsonRequest(logout);
		assertEquals(BackendServer.OK, ((BaseResponse) logout.next()).resultCode);
		assertFalse(server.isLoggedIn(PHONE));
	}

	@Test
	public void boundAccountsAreListedAndOneIsMadeDefault() throws Exception {
		BackendServer.Account account = server.addAccount(PHONE, "abc1234!");
		// Adds a binding under type 5 with this union id, which ExternalBindingSetDefault then
		// makes the default.
		account.unionIds.put(5, "qq-union-2");
		TestEnv.Reply setDefault = new TestEnv.Reply();
		new ExternalBindingSetDefault(account.id, "qq-union-2", "5", "1000").sendJsonRequest(setDefault);
		assertEquals(BackendServer.OK, ((BaseResponse) setDefault.next()).resultCode);

		ExternalBindingAccountManager.getInstance(context).sendQueryBindingAccountListRequest(
				account.id, "1000", messages.handler);
		Message list = messages.next();
		// The list arrives as 65569 with two categories: the second holds the bound union id
		// marked "1", and the first entry of the first category is marked "0".
		assertEquals(65569, list.what);
		List<BindingCategoryModel> infos = ((QueryBindingAccountListResponse) list.obj).infos;
		assertEquals(2, infos.size());
		BindingUserInfoModel qq = infos.get(1).bindingUserList.get(0);
		assertEquals("qq-union-2", qq.account);
		assertEquals("1", qq.isDefault);
		assertEquals("0", infos.get(0).bindingUserList.get(0).isDefault);
	}

	@Test
	public void genericWrapperSendsTheBuiltRequest() throws Exception {
		// POSTs a form field plus a query parameter to the SMS code endpoint; the server holding a
		// code for the number shows the body arrived.
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("phoneNum", PHONE);
		HashMap<String, String> query = new HashMap<String, String>();
		query.put("channel", "wrapper");
		LinkedBlockingQueue<HttpConnectionManager.Result> results = send(new Request.Builder()
				.url(FusionCode.Address.APPSERVER + "extuser/getVerificationCode.do")
				.method(HttpConnectionManager.POST).body(body).urlParameter(query).build());

		HttpConnectionManager.Result result = results.poll(TestEnv.WAIT_SECONDS, TimeUnit.SECONDS);
		assertEquals("200", result.http_code);
		assertEquals(BackendServer.OK,
				new JSONObject(result.result_st).getJSONObject("result").getString("code"));
		assertNotNull(server.smsCode(PHONE));
		// After one result the queue is empty, so the listener fired once for this call.
		assertTrue(results.isEmpty());
	}

	@Test
	public void genericWrapperSendsDeleteAndRefusesAQueryKeyThatIsInTheUrl() throws Exception {
		String url = FusionCode.Address.APPSERVER + "extuser/getVerificationCode.do";
		// A DELETE still reaches the server; its request log holds just that endpoint name.
		assertNotNull(send(new Request.Builder().url(url).method("DELETE").build())
				.poll(TestEnv.WAIT_SECONDS, TimeUnit.SECONDS));
		assertEquals("[getVerificationCode.do]", server.requests().toString());

		HashMap<String, String> query = new HashMap<String, String>();
		// The key extuser also appears in the URL path. The wrapper answers with http_code
		// "999999" and sends nothing, so the server's request count stays 1.
		query.put("extuser", "1");
		LinkedBlockingQueue<HttpConnectionManager.Result> results =
				send(new Request.Builder().url(url).urlParameter(query).build());
		assertEquals("999999", results.poll(TestEnv.WAIT_SECONDS, TimeUnit.SECONDS).http_code);
		// Half a second lets any second result or late request show up before the queue and the
		// log are checked.
		Thread.sleep(500);
		assertTrue(results.isEmpty());
		assertEquals(1, server.requests().size());
	}

	/**
	 * Returns at once; the listener adds each result as it arrives, and the caller polls the queue
	 * with a timeout.
	 */
	private LinkedBlockingQueue<HttpConnectionManager.Result> send(Request request) {
		final LinkedBlockingQueue<HttpConnectionManager.Result> results =
				new LinkedBlockingQueue<HttpConnectionManager.Result>();
		new HttpConnectionManager().newCall(request).setEasyListener(
				new HttpConnectionManager.easyListener() {
					@Override
					public void Result(HttpConnectionManager.Result mresult) {
						results.add(mresult);
					}
				}).execute();
		return results;
	}

	@Test
	public void noNetworkGivesTheCodesOwnError() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the manager answers 65540 with its own error text, and no
		// request reaches the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		AccountsManager.getInstance(context).sendCaptcha2Request(messages.handler);
		Message offline = messages.next();
		assertEquals(65540, offline.what);
		assertEquals("网络连接异常，请检查网络并稍后重试。", offline.obj);
		assertTrue(server.requests().isEmpty());
	}

	/**
	 * Polls Robolectric's record of sent broadcasts every 20 ms until TestEnv.WAIT_SECONDS pass.
	 * On a hit the record is cleared, so a second call waits for a new broadcast instead of
	 * returning the first one again.
	 */
	private Intent awaitLockBroadcast() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long deadline = System.currentTimeMillis() + TestEnv.WAIT_SECONDS * 1000;
		while (System.currentTimeMillis() < deadline) {
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			for (Intent intent : sent) {
				if ("com.dlxx.mam.external.action.SHOW_LOCK_MOBILE".equals(intent.getAction())) {
					shadowOf(app).clearBroadcastIntents();
					return intent;
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no lock broadcast");
	}
}
