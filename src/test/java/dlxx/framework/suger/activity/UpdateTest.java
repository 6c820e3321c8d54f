package dlxx.framework.suger.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Message;
import android.widget.TextView;

import backend.BackendServer;

import dlxx.framework.Acticity.StartActivity;
import dlxx.framework.R;
import dlxx.framework.TestEnv;
import dlxx.framework.suger.manager.DownloadCallback;
import dlxx.framework.suger.mode.ConfigModel;
import dlxx.framework.suger.service.DownloadService;
import dlxx.framework.suger.util.SQLiteUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private BackendServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestEnv.reset();
		server = new BackendServer();
		TestEnv.useServer(server);
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void aNewerApkIsOfferedDownloadedAndInstalled() throws Exception {
		// The fixed seed makes the apk bytes identical on every run; they are compared byte for
		// byte with what the install URI returns.
		byte[] apk = new byte[150000];
		new java.util.Random(1).nextBytes(apk);
		server.putFile("app2.apk", apk);
		// theSameVersionIsNotOffered shows code 1 is the installed one, so code 2 counts as newer.
		server.setAppVersion("2", "2.0", "files/app2.apk", "修复了问题");
		TestEnv.Messages messages = new TestEnv.Messages();
		DownloadCallback.getInstance(app).checkApkUpdate(messages.handler);
		// next() fails if checkApkUpdate sends nothing to the handler within 20 s.
		Message update = messages.next();
		assertEquals(23, update.what);

		DownloadCallback.getInstance(app).showNeedupdateDialog();
		// Robolectric only records the started activity, so the dialog is built here from the
		// recorded intent.
		Intent dialogIntent = shadowOf(app).getNextStartedActivity();
		ApplicationUpdateDialogActivity dialog = Robolectric.buildActivity(
				ApplicationUpdateDialogActivity.class, dialogIntent).setup().get();
		assertEquals("修复了问题", ((TextView) dialog.findViewById(R.id.tv_electic_update_content)).getText().toString());
		assertEquals(app.getString(R.string.update_dialog_title) + "2.0",
				((TextView) dialog.findViewById(R.id.tv_electric_update_dialog_title)).getText().toString());
		// the engine started with the app and went idle; the accepted update starts it again
		TestEnv.await(() -> !TestEnv.running(DownloadService.class));
		// Accepting finishes the dialog and marks the config as downloading (1); the flag is back
		// to 0 once the install intent has been sent.
		dialog.findViewById(R.id.btn_eleectric_update_ok).performClick();
		assertTrue(dialog.isFinishing());
		assertEquals(1, SQLiteUtils.getConfig().is_downloading);

		final Intent[] install = new Intent[1];
		// await runs the host, which starts the download service the app asked for; the
		// one-element array carries the found intent out of the lambda, which can only capture
		// effectively final locals.
		TestEnv.await(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals(DownloadCallback.APK_MIME_TYPE, install[0].getType());
		InputStream in = app.getContentResolver().openInputStream(install[0].getData());
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		dlxx.framework.suger.util.FileManager.CopyStream(in, read);
		in.close();
		assertArrayEquals(apk, read.toByteArray());
		assertEquals(0, SQLiteUtils.getConfig().is_downloading);
	}

	@Test
	public void theSameVersionIsNotOffered() throws Exception {
		// Code 1 matches the installed version, so nothing is offered; the config's latest_version
		// stays empty.
		server.setAppVersion("1", "1.0", "files/app1.apk", "");
		TestEnv.Messages messages = new TestEnv.Messages();
		DownloadCallback.getInstance(app).checkApkUpdate(messages.handler);
		// Waiting until the request reached the backend makes the 500 ms silence below mean "no
		// offer" rather than "not yet asked".
		TestEnv.await(() -> server.requests().contains("getAppVersion.do"));
		assertNull(messages.poll(500));
		assertEquals("", SQLiteUtils.getConfig().latest_version);
	}

	@Test
	public void aForcedUpdatesCancelExits() {
		// isNeedUpdate set to true makes the dialog forced.
		Intent intent = new Intent(app, ApplicationUpdateDialogActivity.class).putExtra("isNeedUpdate", true);
		ApplicationUpdateDialogActivity dialog = Robolectric.buildActivity(ApplicationUpdateDialogActivity.class,
				intent).setup().get();
		// Back is ignored, so the dialog keeps running; only cancel leaves, through StartActivity
		// with isFinish true.
		dialog.onBackPressed();
		assertTrue(!dialog.isFinishing());
		dialog.findViewById(R.id.btn_eleectric_update_cancel).performClick();
		Intent exit = shadowOf(dialog).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), exit.getComponent().getClassName());
		assertTrue(exit.getBooleanExtra("isFinish", false));
	}

	@Test
	public void aNewerHtmlPackageIsUnpackedAndReloaded() throws Exception {
		// An in-memory zip with a single index.html entry serves as the HTML package.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		out.putNextEntry(new ZipEntry("index.html"));
		out.write("<html><title>新版</title></html>".getBytes("UTF-8"));
		out.closeEntry();
		out.close();
		server.putFile("news.zip", zip.toByteArray());
		server.setHtmlApp("0.4", "files/news.zip");
		final java.util.List<String> reloads = new java.util.ArrayList<String>();
		// The receiver is registered before the check so the RELOAD broadcast cannot be missed.
		app.registerReceiver(new android.content.BroadcastReceiver() {
			public void onReceive(android.content.Context context, Intent intent) {
				reloads.add(intent.getAction());
			}
		}, new android.content.IntentFilter("dlxx.framework.permission.RELOAD"));
		// As in the apk test, the download service must have gone idle before the check starts it
		// again.
		TestEnv.await(() -> !TestEnv.running(DownloadService.class));
		DownloadCallback.getInstance(app).checkApkUpdate(new TestEnv.Messages().handler);
		TestEnv.await(() -> reloads.size() == 1);
		ConfigModel config = SQLiteUtils.getConfig();
		assertEquals("0.4", config.html_version);
		// html_address ends with a slash, so appending index.html gives the unpacked file's path.
		assertTrue(config.html_address.endsWith("/"));
		assertEquals("<html><title>新版</title></html>",
				new String(Files.readAllBytes(new File(config.html_address + "index.html").toPath()), "UTF-8"));
	}
}
