package dlxx.framework;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import backend.BackendServer;

import dlxx.framework.suger.http.https.IDataHttpListener;
import dlxx.framework.suger.util.FusionCode;
import dlxx.framework.suger.util.FusionField;
import dlxx.framework.suger.util.NetPlatHostAddress;

import org.apache.http.Header;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric keeps the app's static state between tests: point it at this test's application,
 * and the server addresses at the stand-in.
 */
public class TestEnv {

	public static final long WAIT_SECONDS = 20;

	/** Waits for the app's start-up work on its background pool (engine, codes, folders). */
	public static void reset() throws Exception {
		long deadline = System.currentTimeMillis() + WAIT_SECONDS * 1000;
		while (FusionField.appFloderDir == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
		}
	}

	/** Points every server address of the app at the backend stand-in. */
	public static void useServer(BackendServer server) {
		useBase(server.baseUrl());
	}

	/** Points every server address at this base; the push server at loopback port 1 (closed). */
	static void useBase(String base) {
		NetPlatHostAddress.XMPP_SERVER_HOST = "127.0.0.1";
		NetPlatHostAddress.XMPP_SERVER_PORT = 1;
		NetPlatHostAddress.SG_HTTP_HOST_NAME = base;
		NetPlatHostAddress.WEIXIN_API_HOST = base;
		NetPlatHostAddress.HTTP_HOST_NAME = base;
		NetPlatHostAddress.HTTPS_HOST_NAME = base;
		NetPlatHostAddress.UPLOADSERVER = base;
		NetPlatHostAddress.DOWNLOAD_SERVER_HOST = base;
		FusionCode.Address.SG_HTTP_HOST_NAME = base;
		FusionCode.Address.APPSERVER = base;
		FusionCode.Address.HTML_APPSERVER = base;
		FusionCode.Address.UPLOADSERVICE = base;
		FusionCode.Address.DOWNLOAD_SERVER_HOST = base;
	}

	/** A Handler on its own thread whose messages the test takes with a bounded wait. */
	public static class Messages {
		private final BlockingQueue<Message> queue = new LinkedBlockingQueue<Message>();
		public final Handler handler;

		public Messages() {
			HandlerThread thread = new HandlerThread("test-handler");
			thread.start();
			handler = new Handler(thread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					Message copy = new Message();
					copy.copyFrom(msg);
					queue.add(copy);
				}
			};
		}

		/** The next message within the given milliseconds, or null. */
		public Message poll(long millis) throws InterruptedException {
			return queue.poll(millis, TimeUnit.MILLISECONDS);
		}

		public Message next() throws InterruptedException {
			Message msg = queue.poll(WAIT_SECONDS, TimeUnit.SECONDS);
			if (msg == null) {
				throw new AssertionError("no message within " + WAIT_SECONDS + " s");
			}
			return msg;
		}
	}

	/** The listener of a single request: what it received, taken with a bounded wait. */
	public static class Reply implements IDataHttpListener {
		private final BlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();

		@Override
		public void onReceiveData(Object responseObj) {
			queue.add(responseObj);
		}

		@Override
		public void onReceiveError(int errorCode, String errorMsg) {
			queue.add("error " + errorCode);
		}

		@Override
		public void onNetNotConnected(int errorCode, String errorMsg) {
			queue.add("offline " + errorCode);
		}

		@Override
		public void onReceiveHeaders(Header[] headers) {
		}

		@Override
		public void onReceiveStream(InputStream result) {
		}

		public Object next() throws InterruptedException {
			Object reply = queue.poll(WAIT_SECONDS, TimeUnit.SECONDS);
			if (reply == null) {
				throw new AssertionError("no reply within " + WAIT_SECONDS + " s");
			}
			return reply;
		}
	}

	/** Runs what the background threads posted to the main thread. */
	public static void idleMain() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services =
			new java.util.HashMap<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>>();

	/** Ends the services the previous test's app had started. */
	static void destroyServices() {
		for (org.robolectric.android.controller.ServiceController<? extends android.app.Service> c : services.values()) {
			try {
				c.destroy();
			} catch (RuntimeException ignored) {
			}
		}
		services.clear();
	}

	/** Whether the app's service of this class is running (started and not stopped). */
	public static boolean running(Class<? extends android.app.Service> service) {
		return services.containsKey(service.getName());
	}

	/**
	 * The host's part: ends the services that stopped themselves, starts the services the app
	 * asked for (Robolectric only records the request) and fires alarms whose time has come.
	 */
	@SuppressWarnings("unchecked")
	public static void host() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		for (java.util.Iterator<org.robolectric.android.controller.ServiceController<? extends android.app.Service>> it =
				services.values().iterator(); it.hasNext();) {
			org.robolectric.android.controller.ServiceController<? extends android.app.Service> c = it.next();
			if (shadowOf(c.get()).isStoppedBySelf()) {
				c.destroy();
				it.remove();
			}
		}
		android.content.Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			org.robolectric.android.controller.ServiceController<? extends android.app.Service> c = services.get(name);
			if (c == null) {
				c = org.robolectric.Robolectric.buildService(
						(Class<? extends android.app.Service>) Class.forName(name), intent).create();
				services.put(name, c);
			}
			c.withIntent(intent).startCommand(0, 1);
		}
		android.app.AlarmManager alarms = (android.app.AlarmManager) app
				.getSystemService(android.content.Context.ALARM_SERVICE);
		org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm =
				shadowOf(alarms).peekNextScheduledAlarm();
		if (alarm != null && alarm.getTriggerAtMs() <= System.currentTimeMillis()) {
			shadowOf(alarms).getNextScheduledAlarm();
			alarm.operation.send();
		}
	}

	/** Plays the host (main thread, services, alarms) until the condition holds. */
	public static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + WAIT_SECONDS * 1000;
		while (System.currentTimeMillis() < deadline) {
			idleMain();
			host();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not met within " + WAIT_SECONDS + " s");
	}
}
