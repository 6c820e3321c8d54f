/*
 * Exercises the share, download and request-header Cordova plugins on the main page, along with a
 * few small widgets and utilities, against a local BackendServer. call sends a plugin call with a
 * fresh callback id, idles the main looper and returns the id. awaitResult then polls with
 * TestEnv.await until the web view has sent that id's callback, for plugins that answer only after
 * work done off the main thread. Results are rendered as "ok ..." or "error ..." text, with the
 * payload taken from between the first '[' and the last ']'.
 */
package dlxx.framework.Acticity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import backend.BackendServer;

import dlxx.framework.Application;
import dlxx.framework.R;
import dlxx.framework.TestEnv;
import dlxx.framework.suger.util.ToastUtil;
import dlxx.framework.suger.util.TwoDimensionCodeUtil;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareAndWidgetsTest {

	private BackendServer server;
	private AnimationMainActivity activity;
	private CordovaWebView web;
	/**
	 * Counter for unique callback ids; JUnit creates a new instance per test, so it restarts at
	 * zero.
	 */
	private int calls;

	@Before
	public void setUp() throws Exception {
		TestEnv.reset();
		server = new BackendServer();
		TestEnv.useServer(server);
		activity = Robolectric.buildActivity(AnimationMainActivity.class).setup().get();
		web = MainPagesTest.appView(activity);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String call(String service, String action, String args) {
		String id = service + (++calls);
		web.exec(service, action, id, args);
		shadowOf(Looper.getMainLooper()).idle();
		return id;
	}

	/** "ok message" or "error message" of the callback, waiting for it. */
	private String awaitResult(final String id) throws Exception {
		// A one-element array lets the lambda hand the parsed text out, since a lambda may only
		// capture effectively final locals.
		final String[] result = new String[1];
		TestEnv.await(() -> {
			for (String s : web.getSentJavascript()) {
				// Each id is used for one call only, so the first matching callback is the only
				// one.
				if (s.startsWith("cordova.callbackFromNative('" + id + "',")) {
					String rest = s.substring(s.indexOf("',") + 2);
					// A rest starting with true and carrying [0] gives "ok 0"; anything else is
					// reported as an error.
					result[0] = (rest.startsWith("true") ? "ok " : "error ")
							+ rest.substring(rest.indexOf('[') + 1, rest.lastIndexOf(']'));
					return true;
				}
			}
			return false;
		});
		return result[0];
	}

	@Test
	public void shareSendsToAnInstalledClientOffersADownloadOtherwiseAndShowsTheQrCode() throws Exception {
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		// Registering a package record with the client's package name makes it count as installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
		call("ShareCordovaPlugin", "shareToQQ", "[\"好应用\",\"http://dl.example/app\"]");
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.tencent.mobileqq", send.getPackage());
		// The share goes out as ACTION_SEND addressed to that package, and its text joins title
		// and link with " : ".
		assertEquals("好应用 : http://dl.example/app", send.getStringExtra(Intent.EXTRA_TEXT));

		call("ShareCordovaPlugin", "shareToYX", "[\"好应用\",\"http://dl.example/app\"]");
		// For a client that is not installed, a dialog offers the download instead of sharing.
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.tip_yixin_not_installed),
				((TextView) offer.findViewById(R.id.alert_message)).getText().toString());
		// The positive button opens the client's download page in an ACTION_VIEW intent.
		offer.findViewById(R.id.alert_positive).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.yixin.im/m/", browser.getDataString());

		// dimension shows a dialog with the app name in its caption and a QR code for the link as
		// the image's background.
		call("ShareCordovaPlugin", "dimension", "[\"新闻\",\"http://dl.example/news\"]");
		Dialog qr = ShadowDialog.getLatestDialog();
		assertEquals("请扫描上方二维码\n下载 “新闻”APP",
				((TextView) qr.findViewById(R.id.dimeninfo_tv)).getText().toString());
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.dimeninfo)).getBackground()).getBitmap();
		// Decoding the bitmap back proves the code holds the link.
		assertEquals("http://dl.example/news", TwoDimensionCodeUtil.getStringFromPic(code, activity));
	}

	@Test
	public void knowledgeIsDownloadedIntoExternalStorageAndOpened() throws Exception {
		// Storage is marked mounted so that the download plugin finds external storage available.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server.putFile("guide.pdf", "PDF内容".getBytes("UTF-8"));
		String url = server.fileUrl("guide.pdf");
		// The second argument names the directory and the third the file name, so the file lands
		// at knowledge/guide.pdf under external storage; success answers 0.
		assertEquals("ok 0", awaitResult(call("DownloadKnowledgePlugin", "startDownload",
				"[\"" + url + "\",\"knowledge\",\"guide.pdf\",\"news_0603\",\"GETFILE\"]")));
		File saved = new File(Environment.getExternalStorageDirectory(), "knowledge/guide.pdf");
		assertEquals("PDF内容", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

		// A directory with ".." segments and an empty URL are both refused with -1. A URL the
		// server has no file for answers 1000.
		assertEquals("error -1", awaitResult(call("DownloadKnowledgePlugin", "startDownload",
				"[\"" + url + "\",\"../../outside\",\"guide.pdf\",\"news_0603\",\"GETFILE\"]")));
		assertEquals("error -1", awaitResult(call("DownloadKnowledgePlugin", "startDownload",
				"[\"\",\"knowledge\",\"guide.pdf\",\"news_0603\",\"GETFILE\"]")));
		assertEquals("error 1000", awaitResult(call("DownloadKnowledgePlugin", "startDownload",
				"[\"" + server.fileUrl("missing.pdf") + "\",\"knowledge\",\"x.pdf\",\"news_0603\",\"GETFILE\"]")));

		// The path is resolved under external storage and opened with ACTION_VIEW, with the PDF
		// MIME type for this file. A file that does not exist answers 1003.
		assertEquals("ok 0", awaitResult(call("DownloadKnowledgePlugin", "openByThirdPartyApp",
				"[\"knowledge/guide.pdf\"]")));
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/pdf", open.getType());
		assertEquals("error 1003", awaitResult(call("DownloadKnowledgePlugin", "openByThirdPartyApp",
				"[\"knowledge/none.pdf\"]")));
	}

	@Test
	public void requestHeaderPluginGetsAndPostsToTheAppServer() throws Exception {
		// Only services registered on the server answer; the unknown name below gets 404.
		server.addAppService("NEWSLIST");
		// The parameters travel as a JSON string inside the argument array. The echoed q value,
		// holding &, =, a space and non-ASCII text, must come back exactly, which shows they
		// survive the round trip.
		String get = awaitResult(call("GetRequestHeaderCordovaPlugin", "getJSON",
				"[\"news_0603\",\"{\\\"page\\\":\\\"2\\\",\\\"q\\\":\\\"a&b=c 你\\\"}\",\"NEWSLIST\"]"));
		// substring(3) drops "ok ". The server echoes the method and parameters under result.data.
		JSONObject data = new JSONObject(get.substring(3)).getJSONObject("result").getJSONObject("data");
		assertEquals("GET", data.getString("method"));
		assertEquals("2", data.getJSONObject("params").getString("page"));
		assertEquals("a&b=c 你", data.getJSONObject("params").getString("q"));

		String post = awaitResult(call("GetRequestHeaderCordovaPlugin", "post",
				"[\"news_0603\",\"{\\\"title\\\":\\\"你好\\\"}\",\"NEWSLIST\"]"));
		// The POST answer is a JSON string literal holding JSON, so it is wrapped as a value and
		// read with getString to unescape it, then parsed again.
		JSONObject posted = new JSONObject(new JSONObject("{\"s\":" + post.substring(3) + "}").getString("s"));
		assertEquals("POST", posted.getJSONObject("result").getJSONObject("data").getString("method"));
		assertEquals("你好", posted.getJSONObject("result").getJSONObject("data").getJSONObject("params")
				.getString("title"));

		assertEquals("error 404", awaitResult(call("GetRequestHeaderCordovaPlugin", "get",
				"[\"news_0603\",\"\",\"UNKNOWN\"]")));
		// With the server stopped, the failed connection must still end in an error callback
		// rather than no answer.
		server.stop();
		assertTrue(awaitResult(call("GetRequestHeaderCordovaPlugin", "get",
				"[\"news_0603\",\"\",\"NEWSLIST\"]")).startsWith("error"));
	}

	@Test
	public void qrCodesAndTheSmallWidgets() throws Exception {
		// A generated QR bitmap decodes back to the same text.
		Bitmap code = TwoDimensionCodeUtil.getBitmapFromCode("扫码内容", 0);
		assertEquals("扫码内容", TwoDimensionCodeUtil.getStringFromPic(code, activity));
		Robolectric.buildActivity(SDKTestActivity.class).setup();
		// Building SDKTestActivity logs one line under the tag sdk, ending with the package name.
		assertEquals("--------result = dlxx.framework", ShadowLog.getLogsForTag("sdk").get(0).msg);

		LoadingView loading = new LoadingView(activity);
		// While loading, the progress view shows. A failure shows the message and a refresh
		// control and ends the loading state. Success hides the whole view.
		loading.onLoading();
		assertTrue(loading.isLoading());
		assertEquals(View.VISIBLE, loading.findViewById(R.id.process).getVisibility());
		loading.onLoadFailed("加载失败");
		assertFalse(loading.isLoading());
		assertEquals("加载失败", ((TextView) loading.findViewById(R.id.failed)).getText().toString());
		assertEquals(View.VISIBLE, loading.findViewById(R.id.refresh).getVisibility());
		loading.onLoadSucess();
		assertEquals(View.GONE, loading.getVisibility());

		ToastUtil toast = new ToastUtil(activity);
		// ToastUtil keeps one Toast: the second message, taken from a string resource, updates the
		// same Toast's message view instead of creating another.
		toast.showToastMessage("第一条", Toast.LENGTH_SHORT);
		Toast first = ShadowToast.getLatestToast();
		toast.showToastMessage(R.string.network_error, Toast.LENGTH_SHORT);
		assertSame(first, ShadowToast.getLatestToast());
		assertEquals(activity.getString(R.string.network_error),
				((TextView) first.getView().findViewById(R.id.message)).getText().toString());

		// Building any BaseActivity makes it the application's top activity.
		BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		assertSame(base, Application.getInstance().getTopActivity());
	}
}
