/*
 * Drives the download engine and the transfer managers against a local BackendServer under
 * Robolectric, and checks results through shared lists. DownloadController callbacks append short
 * text events such as "complete <id> <status>" to events. Tests wait on that list with
 * TestEnv.await, then assert on it, on the server's request log and on the stored files. The file
 * path of a finished download is read back from DownloadController's cursor, so a test can compare
 * its bytes with what the server served. Each test starts from TestEnv.reset with a fresh server,
 * which is stopped after the test.
 */
package dlxx.framework.suger.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import backend.BackendServer;

import dlxx.framework.TestEnv;
import dlxx.framework.suger.manager.NetWork.DLPhoneManager;
import dlxx.framework.suger.manager.NetWork.InternetChangeListener;
import dlxx.framework.suger.manager.Translate.Listener.BreakListener;
import dlxx.framework.suger.manager.Translate.Listener.NormalListener;
import dlxx.framework.suger.manager.Translate.Operation.BreakDownload;
import dlxx.framework.suger.manager.Translate.Operation.BreakUpload;
import dlxx.framework.suger.manager.Translate.Operation.NormalDownload;
import dlxx.framework.suger.manager.Translate.manager.BreakUploadManager;
import dlxx.framework.suger.manager.Translate.manager.NormalDownloadManager;
import dlxx.framework.suger.service.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {

	/**
	 * Fresh for each test and installed through TestEnv.useServer, so every URL built from fileUrl
	 * points at it; tearDown stops it.
	 */
	private BackendServer server;
	private Context context;
	/**
	 * Filled only by the recorder's complete, error and paused callbacks; tests count and parse
	 * its entries.
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		TestEnv.reset();
		server = new BackendServer();
		TestEnv.useServer(server);
		context = RuntimeEnvironment.getApplication();
		// the engine that started with the app has nothing to do and ends, as on a device
		TestEnv.await(() -> !TestEnv.running(DownloadService.class));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Seeding Random with the size makes the data repeatable: bytes(2000000) always gives the same
	 * 2,000,000 bytes, and each size uses its own seed.
	 */
	private static byte[] bytes(int size) {
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		return data;
	}

	/**
	 * Turns callbacks into events entries: "complete <id> <status>", "error <id> <code>" and
	 * "paused <id>". Progress and network changes add nothing, so they never move the counts tests
	 * wait for.
	 */
	private DownloadController.OnDownloadCallback recorder() {
		return new DownloadController.OnDownloadCallback() {
			public void onDownloadProgress(long id, int progress) {
			}

			public void onDownloadComplete(long id, int status) {
				events.add("complete " + id + " " + status);
			}

			public void onDownloadError(long id, int errorCode) {
				events.add("error " + id + " " + errorCode);
			}

			public void onDownloadPaused(long id, String info) {
				events.add("paused " + id);
			}

			public void onDownloadStateChanged(NetworkInfo netInfo) {
			}
		};
	}

	/**
	 * Looks up the download row by id and reads the whole file named in its local-filename column;
	 * the row must exist.
	 */
	private byte[] downloadedFile(long id) throws Exception {
		Cursor c = DownloadController.queryByDownloadId(id);
		c.moveToFirst();
		String path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
		c.close();
		return Files.readAllBytes(new File(path).toPath());
	}

	@Test
	public void downloadsAskedForBackToBackAfterTheEngineWentIdleEachCompleteOnce() throws Exception {
		DownloadController.registerDownloadCallback(recorder());
		// An incomplete URL is reported as "error -1 -1". Calling remove() inside await both waits
		// for that event and drops it, so afterwards events holds only the three real downloads.
		DownloadController.loadUrl(context, "http://", "2", false);
		TestEnv.await(() -> events.remove("error -1 -1"));
		Map<String, byte[]> served = new HashMap<String, byte[]>();
		for (int i = 1; i <= 3; i++) {
			// Sizes 2,000,000, 4,000,000 and 6,000,000 bytes. They are keyed by the URL the server
			// reports, so the URI read back from the database can find its data.
			served.put(server.fileUrl("app" + i + ".apk"), bytes(2000000 * i));
			server.putFile("app" + i + ".apk", served.get(server.fileUrl("app" + i + ".apk")));
		}
		// All three requests go in without waiting between them, in HashMap order; the checks
		// below do not depend on that order.
		for (String url : served.keySet()) {
			DownloadController.loadUrl(context, url, "2", false);
		}
		// The first wait sees three outcomes; the second waits for DownloadService to stop, so a
		// late extra event would already be in the list before the exact count of three is
		// asserted.
		TestEnv.await(() -> events.size() >= 3);
		TestEnv.await(() -> !TestEnv.running(DownloadService.class));
		assertEquals(events.toString(), 3, events.size());
		Set<Long> ids = new HashSet<Long>();
		for (String event : events) {
			// Every event must be a completion with status 8; an error or pause fails here, and
			// the whole list is shown in the message.
			assertTrue(events.toString(), event.matches("complete \\d+ 8"));
			ids.add(Long.parseLong(event.split(" ")[1]));
		}
		// Three distinct ids mean no download reported twice.
		assertEquals(3, ids.size());
		Set<String> uris = new HashSet<String>();
		for (long id : ids) {
			Cursor c = DownloadController.queryByDownloadId(id);
			c.moveToFirst();
			String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
			c.close();
			uris.add(uri);
			assertArrayEquals(uri, served.get(uri), downloadedFile(id));
		}
		assertEquals(served.keySet(), uris);
		// Three requests, each with an empty range, mean every file came in one request with no
		// resume.
		assertEquals(Arrays.asList("", "", ""), server.ranges());
	}

	@Test
	public void aDownloadCutOffMidwayResumesWithRange() throws Exception {
		// 300,000 bytes, with the server cutting the first transfer after 100,000 of them.
		byte[] data = bytes(300000);
		server.putFile("big.bin", data);
		server.cutOffNextDownloadAt(100000);
		DownloadController.registerDownloadCallback(recorder());
		DownloadController.loadUrl(context, server.fileUrl("big.bin"), "2", false);
		TestEnv.await(() -> events.stream().anyMatch(e -> e.startsWith("complete")));
		// The cut shows first as a pause. The engine then asks again from byte 100,000, which the
		// range list records as "bytes=100000-" after the first request's empty range.
		assertTrue(events.toString(), events.get(0).startsWith("paused"));
		assertEquals(Arrays.asList("", "bytes=100000-"), server.ranges());
		// The completion is the second event, after the pause; its id gives the row whose file
		// must equal all 300,000 bytes.
		long id = Long.parseLong(events.get(1).split(" ")[1]);
		assertArrayEquals(data, downloadedFile(id));
	}

	@Test
	public void transferManagersDownloadAndUpload() throws Exception {
		final List<String> results = new ArrayList<String>();
		byte[] data = bytes(70000);
		server.putFile("doc.pdf", data);
		NormalDownloadManager.getNormalDownloadManager().setMaxConcurrentDownloads(2);
		File normalFile = new File(context.getCacheDir(), "normal.pdf");
		NormalDownload normal = new NormalDownload();
		normal.setUrl(server.fileUrl("doc.pdf"));
		normal.setDesfile(normalFile.getPath());
		normal.setListener(new NormalListener() {
			public void success(String path) {
				results.add("normal " + path);
			}

			public void fail(String msg) {
				results.add("normal fail " + msg);
			}
		});
		// start answers at once with the queue text; the file arrives later through the listener,
		// which the next wait picks up.
		assertEquals("已加入队列", normal.start());
		TestEnv.await(() -> results.size() == 1);
		assertEquals("normal " + normalFile.getPath(), results.get(0));
		assertArrayEquals(data, Files.readAllBytes(normalFile.toPath()));

		File breakFile = new File(context.getCacheDir(), "break.pdf");
		BreakDownload breakDownload = new BreakDownload();
		breakDownload.setUrl(server.fileUrl("doc.pdf"));
		breakDownload.setDesfile(breakFile.getPath());
		breakDownload.setListener(listener(results, "break"));
		// Unlike NormalDownload, BreakDownload.start returns null here; its outcome also comes
		// through the listener.
		assertNull(breakDownload.start());
		TestEnv.await(() -> results.size() == 2);
		assertEquals("break " + breakFile.getPath(), results.get(1));
		assertArrayEquals(data, Files.readAllBytes(breakFile.toPath()));

		byte[] upload = bytes(1200000);
		File source = new File(context.getCacheDir(), "upload.dat");
		FileOutputStream out = new FileOutputStream(source);
		out.write(upload);
		out.close();
		BreakUploadManager.getBreakUploadManager().setMaxConcurrentDownloads(1);
		BreakUpload breakUpload = new BreakUpload();
		breakUpload.setDesfile(source.getPath());
		breakUpload.setListener(listener(results, "upload"));
		// 1,200,000 bytes are uploaded. Success reports a value starting with F; after the
		// 7-character "upload " prefix, that value is the key under which the server holds the
		// bytes.
		breakUpload.start();
		TestEnv.await(() -> results.size() == 3);
		assertTrue(results.get(2), results.get(2).startsWith("upload F"));
		assertArrayEquals(upload, server.uploaded(results.get(2).substring(7)));
		// The upload reached the server as three saveblock.do requests.
		assertEquals(3, server.requests().stream().filter(r -> r.equals("saveblock.do")).count());

		BreakUpload missing = new BreakUpload();
		missing.setDesfile(new File(context.getCacheDir(), "none.dat").getPath());
		missing.setListener(listener(results, "missing"));
		// A source file that does not exist ends as "fail 1" through the listener, and start does
		// not throw.
		missing.start();
		TestEnv.await(() -> results.size() == 4);
		assertEquals("missing fail 1", results.get(3));
	}

	@Test
	public void aNetworkChangeReachesTheListeners() throws Exception {
		final List<DLPhoneManager.NetMobileType> states = new ArrayList<DLPhoneManager.NetMobileType>();
		DLPhoneManager.getInstance(context).addListener(new InternetChangeListener() {
			public DLPhoneManager.NetMobileType getState(DLPhoneManager.NetMobileType type) {
				states.add(type);
				return type;
			}
		});
		// Robolectric delivers this broadcast to registered receivers; the first state the
		// listener receives must match what getInternetState reports.
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestEnv.await(() -> states.size() == 1);
		assertEquals(DLPhoneManager.getInstance(context).getInternetState(), states.get(0));
	}

	/**
	 * Records "<name> <value>" on success and "<name> fail <msg>" on failure; progress is ignored,
	 * so each finished transfer adds one entry to results.
	 */
	private static BreakListener listener(final List<String> results, final String name) {
		return new BreakListener() {
			public void success(String value) {
				results.add(name + " " + value);
			}

			public void fail(String msg) {
				results.add(name + " fail " + msg);
			}

			public void onprogress(double type, double totalSize, double currentSize, double speed,
					double totalTime) {
			}
		};
	}
}
