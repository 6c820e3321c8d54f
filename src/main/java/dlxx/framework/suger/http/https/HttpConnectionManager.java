/*
 * Runs request tasks on a TaskQueue sized by MAX_THREADS and builds connections for them. For
 * https, the last path segment of the URL selects a certificate file name registered through
 * setCerName. That certificate is read from assets into a one-entry KeyStore, which serves as the
 * trust store. getClientFromUrl returns a new Apache client, and getConnection returns an
 * HttpsURLConnection with that trust store applied. The name map is static and guarded by its own
 * lock, so it can be changed while requests run.
 */
package dlxx.framework.suger.http.https;

import dlxx.framework.suger.util.FusionField;
import dlxx.framework.suger.util.Logger;
import dlxx.framework.suger.util.threadpool.TaskQueue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * http请求的执行者：任务在后台队列中执行；https按接口名找assets里的证书
 */
public class HttpConnectionManager {

	private static final String TAG = "HttpConnectionManager";
	private static final int MAX_THREADS = 5;

	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static HttpConnectionManager instance;
	// 接口名(请求路径最后一段) -> assets中的证书文件名
	private static final HashMap<String, String> cerNames = new HashMap<String, String>();

	private final TaskQueue mTaskQueue = new TaskQueue(MAX_THREADS);

	public static synchronized HttpConnectionManager getInstance() {
		if (instance == null) {
			instance = new HttpConnectionManager();
		}
		return instance;
	}

	/**
	 * Clears every mapping. https lookups then find no certificate until setCerName is called
	 * again.
	 */
	public static void initCerNames() {
		synchronized (cerNames) {
			cerNames.clear();
		}
	}

	public static void setCerName(String method, String name) {
		synchronized (cerNames) {
			cerNames.put(method, name);
		}
	}

	public void addRequestTask(HttpConnectionTask task) {
		mTaskQueue.addTask(task);
	}

	/**
	 * 每次返回新的HttpClient（任务结束时会关闭它）。http直接连接；https用为该接口配置的证书，
	 * 没有配置或证书不可用时返回null，由调用者决定退路
	 */
	public HttpClient getClientFromUrl(String url, HttpParams params) {
		if (url == null) {
			return null;
		}
		// Any URL not starting with https, plain http included, gets a default client with the
		// given params.
		if (!url.startsWith("https")) {
			return new DefaultHttpClient(params);
		}
		KeyStore keyStore = loadKeyStore(url);
		if (keyStore == null) {
			return null;
		}
		try {
			SchemeRegistry registry = new SchemeRegistry();
			// Both schemes are registered on the client's connection manager. https on port 443
			// uses a socket factory built with the keystore as its trust store.
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", new SSLSocketFactory(keyStore), 443));
			return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		} catch (Exception e) {
			Logger.e(TAG, "getClientFromUrl error: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Plain connection with platform defaults; the certificate map does not apply here.
	 */
	public static HttpURLConnection getHttpConnection(String url) throws IOException {
		return (HttpURLConnection) new URL(url).openConnection();
	}

	public static HttpURLConnection getConnection(String url) throws IOException {
		// Precondition: url must be https, because the opened connection is cast to
		// HttpsURLConnection. Without a registered certificate, the connection keeps the platform
		// default trust settings.
		HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
		KeyStore keyStore = loadKeyStore(url);
		if (keyStore != null) {
			try {
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
						.getDefaultAlgorithm());
				tmf.init(keyStore);
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, tmf.getTrustManagers(), null);
				conn.setSSLSocketFactory(context.getSocketFactory());
			} catch (Exception e) {
				// Wrapped so callers handle one checked exception type for both network failures
				// and trust setup failures.
				throw new IOException(e);
			}
		}
		return conn;
	}

	private static KeyStore loadKeyStore(String url) {
		String method = url.substring(url.lastIndexOf('/') + 1);
		int query = method.indexOf('?');
		if (query >= 0) {
			method = method.substring(0, query);
		}
		String cerName;
		synchronized (cerNames) {
			cerName = cerNames.get(method);
		}
		// Returns null when no name is registered or when there is no application context yet to
		// open assets.
		if (cerName == null || FusionField.mAppContext == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = FusionField.mAppContext.getAssets().open(cerName);
			Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(in);
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// load(null, null) initialises an empty store; setCertificateEntry throws on an
			// uninitialised one.
			keyStore.load(null, null);
			// The file name doubles as the alias of the single certificate entry.
			keyStore.setCertificateEntry(cerName, cert);
			return keyStore;
		} catch (Exception e) {
			Logger.e(TAG, "load certificate " + cerName + " failed: " + e.getMessage());
			return null;
		} finally {
			// Closed on success and on failure alike.
			dlxx.framework.suger.util.Util.safeClose(in);
		}
	}
}
