/*
 * Runs the app's XMPP push path against a local PushServer on 127.0.0.1. setUp points
 * NetPlatHostAddress at that server and idles the main looper so the service bind the app started
 * completes. It then registers listeners that record delivered messages and "event code" strings.
 * Tests push messages and check the server's receipts, the rows stored by msg_id in the messages
 * provider, and which messages reached the listener. Other tests cover a new login after a dropped
 * connection, rebinding after the service is lost, and the lock broadcast's toast.
 */
package dlxx.framework.suger.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import backend.PushServer;

import dlxx.framework.Application;
import dlxx.framework.R;
import dlxx.framework.TestEnv;
import dlxx.framework.suger.db.AppDbProdiver;
import dlxx.framework.suger.http.connection.xmpp.model.XmppEvent;
import dlxx.framework.suger.http.connection.xmpp.model.XmppResponseCode;
import dlxx.framework.suger.reciver.XmppStartArbitReceiver;
import dlxx.framework.suger.util.DeviceUtil;
import dlxx.framework.suger.util.NetPlatHostAddress;
import dlxx.framework.suger.util.XmppUtil;
import dlxx.xmpp.IXmppEventListener;
import dlxx.xmpp.IXmppMessageListener;
import dlxx.xmpp.MessageModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private PushServer push;
	private Context app;
	/**
	 * Copy-on-write lists, because the listener stubs can add entries from callback threads while
	 * the test thread polls them.
	 */
	private final List<String> events = new CopyOnWriteArrayList<String>();
	private final List<MessageModel> messages = new CopyOnWriteArrayList<MessageModel>();

	@Before
	public void setUp() throws Exception {
		TestEnv.reset();
		push = new PushServer("127.0.0.1");
		NetPlatHostAddress.XMPP_SERVER_HOST = "127.0.0.1";
		NetPlatHostAddress.XMPP_SERVER_PORT = push.port();
		app = RuntimeEnvironment.getApplication();
		// the bind the app asked for at start-up is answered on the main thread
		shadowOf(Looper.getMainLooper()).idle();
		// The test stops here if the start-up bind did not set iservice.
		assertNotNull(XmppUtil.iservice);
		// The listeners are registered as type 1; the first test shows that a type-2 message is
		// not delivered to them.
		XmppUtil.addXmppListener(new ContextWrapper(app), new IXmppMessageListener.Stub() {
			public void onMsg(MessageModel msg) {
				messages.add(msg);
			}
		}, new IXmppEventListener.Stub() {
			public void onEvent(int event, int code) {
				// Event and code arrive as ordinals and are turned into enum names, such as the
				// "EVENT_LOGIN SUCCESS" that awaitLogin looks for.
				events.add(XmppEvent.values()[event] + " " + XmppResponseCode.values()[code]);
			}
		}, 1);
	}

	@After
	public void tearDown() {
		push.stop();
	}

	private void awaitLogin(final int count) throws Exception {
		// Waits until at least count successful logins are recorded, so awaitLogin(2) means a
		// second login has happened.
		TestEnv.await(() -> events.stream().filter(e -> e.equals("EVENT_LOGIN SUCCESS")).count() >= count);
	}

	/**
	 * Counts provider rows whose msg_id equals pkid: 1 means stored once, 0 means not stored.
	 */
	private int stored(String pkid) {
		Cursor c = app.getContentResolver().query(AppDbProdiver.MessagesColumns.CONTENT_URI, null,
				"msg_id=?", new String[] { pkid }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void theAppLogsInAndAPushedMessageIsStoredAcknowledgedAndDelivered() throws Exception {
		awaitLogin(1);
		// The server knows the device by its lower-case id, while the channel name uses the id as
		// DeviceUtil returns it.
		String me = DeviceUtil.getDeviceId().toLowerCase();
		assertTrue(push.online().contains(me));
		assertTrue(push.channels().contains("2/" + DeviceUtil.getDeviceId()));

		assertTrue(push.push(me, "正文", PushServer.fields("subjectType", "1", "pkid", "p1",
				"title", "标题", "messageType", "1", "pushTime", "20261217", "user_id", "")));
		// Waits for both the receipt and the delivery, whichever comes last.
		TestEnv.await(() -> push.receipts().contains("p1") && !messages.isEmpty());
		assertEquals(1, stored("p1"));
		assertEquals("标题", messages.get(0).msg_title);
		assertEquals("正文", messages.get(0).msg_body);

		// the same pkid again: acknowledged again, stored once
		push.push(me, "正文", PushServer.fields("subjectType", "1", "pkid", "p1", "messageType", "1"));
		TestEnv.await(() -> push.receipts().size() == 2);
		assertEquals(1, stored("p1"));

		// for another user: dropped, not acknowledged; a type-2 message is stored but not
		// delivered to a type-1 listener
		push.push(me, "别人的", PushServer.fields("subjectType", "1", "pkid", "p2", "messageType", "1",
				"user_id", "someone-else"));
		push.push(me, "二类", PushServer.fields("subjectType", "2", "pkid", "p3", "messageType", "1"));
		// The checks on p2 run only after p3, pushed after it, has been acknowledged.
		TestEnv.await(() -> push.receipts().contains("p3"));
		assertEquals(0, stored("p2"));
		assertFalse(push.receipts().contains("p2"));
		assertEquals(1, stored("p3"));
		assertEquals(1, messages.size());
	}

	@Test
	public void aMalformedPushLeavesTheConnectionForTheNextOne() throws Exception {
		awaitLogin(1);
		String me = DeviceUtil.getDeviceId().toLowerCase();
		// A non-numeric subjectType: this message is not stored, yet the next one is still handled
		// with no second login.
		push.push(me, "坏的", PushServer.fields("subjectType", "urgent", "pkid", "bad", "messageType", "1"));
		push.push(me, "好的", PushServer.fields("subjectType", "1", "pkid", "good", "messageType", "1"));
		TestEnv.await(() -> push.receipts().contains("good") && !messages.isEmpty());
		assertEquals(1, stored("good"));
		assertEquals(0, stored("bad"));
		assertEquals("好的", messages.get(0).msg_body);
		assertEquals(1, push.logins(me));
		// A push without messageType is still acknowledged and stored.
		push.push(me, "无类型", PushServer.fields("subjectType", "1", "pkid", "untyped"));
		TestEnv.await(() -> push.receipts().contains("untyped"));
		assertEquals(1, stored("untyped"));
	}

	@Test
	public void aClosedConnectionIsFollowedByANewLogin() throws Exception {
		awaitLogin(1);
		// After the server drops the connection, the app logs in again, and the server counts two
		// logins for the device.
		push.dropConnections();
		awaitLogin(2);
		assertEquals(2, push.logins(DeviceUtil.getDeviceId().toLowerCase()));
	}

	@Test
	public void aLostServiceIsArbitratedAndBoundAgain() throws Exception {
		// Simulates losing the service; iservice is cleared at once.
		Application.connection.onServiceDisconnected(null);
		assertEquals(null, XmppUtil.iservice);
		shadowOf(Looper.getMainLooper()).idle();
		// Idling the main looper runs the arbitration, which records the app's own package as the
		// top one.
		assertEquals(app.getPackageName(), XmppStartArbitReceiver.getTopPackageName());
		// Advancing the looper clock by 2 seconds lets the rebind run and set iservice again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNotNull(XmppUtil.iservice);
	}

	@Test
	public void theLockBroadcastShowsItsToast() throws Exception {
		Intent lock = new Intent("com.dlxx.mam.external.action.SHOW_LOCK_MOBILE");
		lock.putExtra("isLockMobile", true);
		app.sendBroadcast(lock);
		shadowOf(Looper.getMainLooper()).idle();
		// A lock broadcast with isLockMobile true shows the device_locked string as a toast.
		assertEquals(app.getString(R.string.device_locked), ShadowToast.getTextOfLatestToast());
	}
}
