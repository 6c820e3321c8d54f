package dlxx.framework;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;
import backend.PushServer;

import dlxx.framework.Acticity.AnimationMainActivity;
import dlxx.framework.Acticity.StartActivity;
import dlxx.framework.suger.util.NetPlatHostAddress;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The start (README): the backend and push stand-ins come up, Robolectric creates the app and
 * launches StartActivity, which is followed to the main page; what the screen holds is printed
 * and a screenshot is saved as target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

	@Test
	public void start() throws Exception {
		BackendServer server = new BackendServer();
		PushServer push = new PushServer("127.0.0.1");
		// Waits up to 20 s for the app's background start-up to set its folder, so nothing below
		// races that work.
		TestEnv.reset();
		TestEnv.useServer(server);
		NetPlatHostAddress.XMPP_SERVER_HOST = "127.0.0.1";
		NetPlatHostAddress.XMPP_SERVER_PORT = push.port();

		Activity current = Robolectric.buildActivity(StartActivity.class).setup().get();
		System.out.println("started: " + current.getClass().getSimpleName());
		// Each pass advances the main looper's clock by 2 s so delayed posts fire, then builds the
		// activity the current page started, with that intent. The loop relies on every page
		// starting another within that time.
		while (!(current instanceof AnimationMainActivity)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			Intent next = shadowOf(current).getNextStartedActivity();
			current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			System.out.println("then: " + current.getClass().getSimpleName());
		}
		final AnimationMainActivity main = (AnimationMainActivity) current;
		// Polls every 20 ms for up to 20 s, running the main looper, requested services and due
		// alarms; it passes once a push client is online and the backend has logged
		// getAppVersion.do.
		TestEnv.await(() -> !push.online().isEmpty() && server.requests().contains("getAppVersion.do"));

		// appView is declared on CordovaActivity and read by reflection; setAccessible lifts the
		// access check.
		Field field = CordovaActivity.class.getDeclaredField("appView");
		field.setAccessible(true);
		CordovaWebView web = (CordovaWebView) field.get(main);
		View bar = main.findViewById(R.id.mRelativeLayout);
		System.out.println("url loaded: " + web.getUrl());
		// The background's ARGB int prints as hex with alpha first, so 0xFF0000FF prints as
		// ff0000ff.
		System.out.println("title bar: \"" + ((TextView) main.findViewById(R.id.webview_title)).getText()
				+ "\" background #" + Integer.toHexString(((ColorDrawable) bar.getBackground()).getColor()));
		main.findViewById(R.id.more).performClick();
		// Runs the main-thread work the click queued, so the menu fragment is attached and has a
		// view before it is looked up by tag.
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder items = new StringBuilder();
		collect(main.getSupportFragmentManager().findFragmentByTag("ContextMenuDialogFragment").getView(), items);
		System.out.println("menu items:" + items);
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("push server online: " + push.online());
		System.out.println("backend requests: " + server.requests());

		View root = main.getWindow().getDecorView();
		// In native graphics mode the decor view draws real pixels into a bitmap of its own size;
		// the target folder must already exist for the file to open.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream png = new FileOutputStream("target/screenshot.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		System.out.println("screenshot: target/screenshot.png (" + root.getWidth() + "x" + root.getHeight() + ")");
		server.stop();
		push.stop();
	}

	/**
	 * Walks the tree depth first and appends each TextView's text in brackets; other leaf views
	 * add nothing. A TextView A followed by a group holding TextView B gives " [A] [B]".
	 */
	private static void collect(View view, StringBuilder out) {
		if (view instanceof TextView) {
			out.append(" [").append(((TextView) view).getText()).append(']');
		} else if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				collect(((android.view.ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
