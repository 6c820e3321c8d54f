/*
 * Runs one HTTP request built from a URL, an optional method, headers, body, timeout and proxy,
 * and reports the outcome through an IHttpListener together with an Android Handler. The setters
 * only store state. runTask first calls initHttpPara, which picks the request type, applies
 * headers and body and obtains an HttpClient, and then executeHttpConn, which sends the request
 * and branches on the status code. A 200 response is read fully into memory and passed to
 * onConnSuccess, and a redirect is reported through onRedirect. Other failures become
 * HttpException codes sent to onConnError. After every run, the finally block in runTask closes
 * the streams and shuts down the client's connection manager.
 */
package dlxx.framework.suger.http.https;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import dlxx.framework.suger.util.Logger;
import dlxx.framework.suger.util.threadpool.TaskObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpConnectionTask implements TaskObject {

	private final String LOG_TAG = "HTTP_COMPONENT";
	/** 数据接收缓存长度 */
	private final int DATA_BUFFER_LEN = 1024;
	/** header 参数集 */
	private HashMap<String, String> mHeaderMaps = null;
	private String mUrl = null;
	/**
	 * Passed unchanged to every listener callback; it stays null when the two-argument constructor
	 * is used.
	 */
	private Handler mHandler = null;
	private IHttpListener mHttpListener = null;
	private byte[] mHttpEntity = null;
	/**
	 * Default for both the connect and socket timeouts, in milliseconds. It is shared by every
	 * instance and used whenever mTimeout is 0.
	 */
	public static int TIME_OUT = 15000;
	private int mTimeout = 0;
	private HttpClient mClient = null;
	private HttpResponse mResponse = null;
	private HttpUriRequest mHttpRequest;
	private InputStream mResIs = null;
	private ByteArrayOutputStream mResBos = null;
	private HttpHost mProxy;
	/**
	 * Request method name; when null, initHttpPara picks POST if a body is set and GET otherwise.
	 */
	private String Meth = null;
	/**
	 * When true, initHttpPara first asks HttpConnectionManager for a client for the URL; when
	 * false, or when that call yields null, getNewHttpClient builds one.
	 */
	private boolean useCerfiticate = true;// 默认使用证书；

	private Context mContext;

	public HttpConnectionTask(Context context, String url, Handler handler, IHttpListener httpListener) {
		mContext = context;
		mUrl = formatUrl(url);
		mHandler = handler;
		mHttpListener = httpListener;
	}

	public HttpConnectionTask(String url, Handler handler, IHttpListener httpListener) {
		mUrl = formatUrl(url);
		mHandler = handler;
		mHttpListener = httpListener;
	}

	/**
	 * With no Handler, listener callbacks receive null in its place.
	 */
	public HttpConnectionTask(String url, IHttpListener httpListener) {
		mUrl = formatUrl(url);
		mHttpListener = httpListener;
	}

	/**
	 * 设置当前请求使用的请求方式：POST、GET、PUT、DELETE
	 * 
	 * @param mMeth
	 */
	public void setMeth(String mMeth) {
		Meth = mMeth;
	}

	/**
	 * 返回当前请求方式类型
	 * 
	 * @return
	 */
	public String getMeth() {
		return Meth;
	}

	/**
	 * 修改默认的超时时间，其优先级小于 setTimeout
	 * 
	 * @param timeout
	 */
	public static void setTimeOut(int timeout) {
		TIME_OUT = timeout;
	}

	/**
	 * 获取超时时间
	 * @return
	 * 		                返回当前默认的超时时间
	 */
	public static int getTimeOut() {
		return TIME_OUT;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		// Unlike the constructors, this stores the URL without going through formatUrl; it takes
		// effect on the next runTask.
		this.mUrl = url;
	}

	/**
	 * 
	 * @param useCerfiticate
	 *            设置是否使用证书，默认使用
	 */
	public void setuseCerfiticate(boolean useCerfiticate) {
		this.useCerfiticate = useCerfiticate;
	}

	/**
	 * 获取一个用系统证书校验证书链和主机名的 HttpClient 的链接
	 */
	public static HttpClient getNewHttpClient(HttpParams params) {
		// Registers plain sockets on port 80 and the default SSL factory, with browser-compatible
		// host name checks, on 443, all over a thread-safe connection manager. Any exception
		// during this setup falls back to a DefaultHttpClient built with only the given params.
		// HTTP/1.1 and the UTF-8 content charset are written into the caller's params object.
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			return new DefaultHttpClient(params);
		}
	}

	/**
	 * 注意：要提高HTTP请求效率，应该尽量使用长链接，为此HTTP请求应包含适当的"Connection: Keep-Alive"
	 * 和"Keep-Alive"头部。
	 * 
	 * @param headerKey
	 * @param headerValue
	 */
	public void setRequestHeader(String headerKey, String headerValue) {
		// The map is created lazily, and a repeated key replaces the earlier value. The entries
		// are copied onto the request only when runTask calls initHttpHeader.
		if (mHeaderMaps == null) {
			mHeaderMaps = new HashMap<String, String>();
		}
		mHeaderMaps.put(headerKey, headerValue);
	}

	/**
	 * Merges all entries into the same map that setRequestHeader uses, so an incoming key
	 * overwrites a stored key with the same name.
	 */
	public void addDLHttpHead(HashMap<String, String> dlHttpHead) {
		if (mHeaderMaps == null) {
			mHeaderMaps = new HashMap<String, String>();
		}
		mHeaderMaps.putAll(dlHttpHead);
	}

	/**
	 * 确保客户端能够处理对应的Accept-Encoding方式。
	 * 
	 * @param acceptEncoding
	 *            如：Accept-Encoding: gzip
	 */
	public void setAcceptEncoding(String acceptEncoding) {
		setRequestHeader("Accept-Encoding", acceptEncoding);
	}

	/**
	 * 设置 Accept-Charset 头部
	 * 
	 * @param acceptCharset
	 *            如：Accept-Charset: GBK,UTF-8;q=0.7,*;q=0.3
	 */
	public void setAcceptCharset(String acceptCharset) {
		setRequestHeader("Accept-Charset", acceptCharset);
	}

	/**
	 * 设置超时时间 注意：为 0 时使用 setTimeOut 设置的默认超时时间
	 * 
	 * @param timeout
	 */
	public void setTimeout(int timeout) {
		mTimeout = timeout;
	}

	/**
	 * 设置代理
	 * 
	 * @param proxyHost
	 * @param proxyPort
	 */
	public void setProxy(String proxyHost, int proxyPort) {
		// A null host leaves any earlier proxy in place; initHttpPara installs the proxy as the
		// default route proxy.
		if (proxyHost != null) {
			mProxy = new HttpHost(proxyHost, proxyPort);
		}
	}

	public void setRequestEntity(byte[] body) {
		mHttpEntity = body;
	}

	/**
	 * Must run before executeHttpConn, because it builds mHttpRequest and mClient, and that method
	 * uses both.
	 */
	private void initHttpPara() throws HttpException {
		// Url checking
		if (mUrl == null) {
			throw new HttpException(HttpMsg.ERROR_BAD_PARA, "para 'url' is not correct");
		}

		Log.d("devuser2009", "------" + mUrl);
		HttpParams basicHttpParams = new BasicHttpParams();
		// Example: mTimeout 0 with TIME_OUT 15000 gives 15000 ms for both the read and the connect
		// timeout, while setTimeout(5000) gives 5000 for both.
		HttpConnectionParams.setSoTimeout(basicHttpParams, mTimeout == 0 ? TIME_OUT : mTimeout);
		HttpConnectionParams.setConnectionTimeout(basicHttpParams, mTimeout == 0 ? TIME_OUT : mTimeout);

		// 设置了代理
		if (mProxy != null) {
			basicHttpParams.setParameter("http.route.default-proxy", mProxy);
		}

		if (Meth == null) {
			if (mHttpEntity != null) {
				mHttpRequest = new HttpPost(mUrl);
			} else {
				mHttpRequest = new HttpGet(mUrl);
			}

		} else {
			// Names are matched case-insensitively, so "post" also selects HttpPost.
			if (Meth.equalsIgnoreCase("POST")) {
				mHttpRequest = new HttpPost(mUrl);
			} else if (Meth.equalsIgnoreCase("GET")) {
				mHttpRequest = new HttpGet(mUrl);
			} else if (Meth.equalsIgnoreCase("PUT")) {
				mHttpRequest = new HttpPut(mUrl);
			} else if (Meth.equalsIgnoreCase("DELETE")) {
				mHttpRequest = new HttpDelete(mUrl);
			}
		}

		// 设置请求Header，请求Body
		initHttpHeader();
		// Headers and body are applied only after the request object exists, since both work on
		// mHttpRequest.
		initHttpBody();

		if (useCerfiticate) {
			mClient = HttpConnectionManager.getInstance().getClientFromUrl(mUrl, basicHttpParams);
		}

		if (mClient == null) {
			mClient = getNewHttpClient(basicHttpParams);
		}

	}

	/**
	 * Sends the prepared request and acts on the status. Only 200 counts as success. A redirect is
	 * reported and then ends the run through an InterruptedException, which runTask only logs. Any
	 * other code throws ERROR_BAD_RESPONSE_CODE.
	 */
	private void executeHttpConn() throws HttpException, InterruptedException {
		try {
			Log.e("devuser", "--------url = " + mUrl);
			mResponse = mClient.execute(mHttpRequest);
			Logger.d("TestTime", "execute(mHttpRequest): mUrl" + mUrl + ", time : " + System.currentTimeMillis());
		} catch (ClientProtocolException e) {
			// These exceptions are IOException subclasses, so they must be caught before
			// IOException itself. A protocol error maps to ERROR_BAD_PROTOCOL, and the others map
			// to ERROR_NETWORK.
			Logger.w(LOG_TAG, "ClientProtocolException ERROR_BAD_PROTOCOL : " + e.getMessage());
			throw new HttpException(HttpMsg.ERROR_BAD_PROTOCOL);
		} catch (UnknownHostException e) {
			Logger.w(LOG_TAG, "UnknownHostException : " + mUrl + " is unknown host");
			throw new HttpException(HttpMsg.ERROR_NETWORK);
		} catch (SocketTimeoutException e) {
			Logger.w(LOG_TAG, mUrl + " -- ERROR_NETWORK : server response timed out");
			throw new HttpException(HttpMsg.ERROR_NETWORK);
		} catch (IOException e) {
			Logger.w(LOG_TAG, mUrl + " -- IOException : " + e.getMessage());
			throw new HttpException(HttpMsg.ERROR_NETWORK);
		}

		int responseCode = mResponse.getStatusLine().getStatusCode();

		// 添加响应成功后的报文头响应返回
		if (mHttpListener != null) {
			// Headers are delivered before the status is checked, so the listener also sees them
			// for redirects and error codes.
			mHttpListener.onReceiveHeaders(mHandler, mResponse.getAllHeaders());
		}

		Logger.d(LOG_TAG, "[HttpConnectionTask] Response code is : " + responseCode);
		switch (responseCode) {
		// Only exactly 200 reaches disposeResponse; other 2xx codes such as 204 fall through to
		// the default branch.
		case 200:
			// success to process the request
			Logger.d(LOG_TAG, "[HttpConnectionTask] Response is 200 OK");
			disposeResponse();
			break;
		case 301: // redirect for 301, 302, 303 and 307
		case 302:
		case 303:
		case 307:
			String location = getHeaderField("Location");
			URL url;
			try {
				url = new URL(mUrl);
				location = composeAbsolutePath(url, location);
			} catch (MalformedURLException e) {
				Logger.w(LOG_TAG, "ERROR_BAD_PARA : url is not malformed ");
				throw new HttpException(HttpMsg.ERROR_BAD_PARA);
			}
			// A missing Location header yields null here, which is reported as a bad response
			// code.
			if (location == null) {
				throw new HttpException(HttpMsg.ERROR_BAD_RESPONSE_CODE);
			}
			if (mHttpListener != null) {
				mHttpListener.onRedirect(mHandler, location);
			}
			Logger.w(LOG_TAG, "InterruptedException : response is a redirect");
			// runTask only logs this exception, so a redirect never produces onConnError.
			throw new InterruptedException("response is a redirect");
		default:
			Logger.w(LOG_TAG, mUrl + ": ERROR_BAD_RESPONSE_CODE : response code is not ok : " + responseCode);
			throw new HttpException(HttpMsg.ERROR_BAD_RESPONSE_CODE);
		}
	}

	/**
	 * Copies every stored header onto the request, replacing any same-named header already there.
	 * It adds Accept-Charset: UTF-8 unless the map holds that exact, case-sensitive key.
	 */
	private void initHttpHeader() {
		if (mHttpRequest != null) {
			boolean isSettedCharset = false;
			if (mHeaderMaps != null) {
				Set<String> set = mHeaderMaps.keySet();
				Iterator<String> iterator = set.iterator();
				while (iterator.hasNext()) {
					String headerKey = iterator.next();
					if ("Accept-Charset".equals(headerKey)) {
						isSettedCharset = true;
					}
					Logger.d(LOG_TAG, "[HttpConnectionTask] set header [" + headerKey + ":"
							+ mHeaderMaps.get(headerKey) + "] ");
					mHttpRequest.setHeader(headerKey, mHeaderMaps.get(headerKey));
				}
			}
			if (!isSettedCharset) {
				mHttpRequest.setHeader("Accept-Charset", "UTF-8");
			}
		}
	}

	private void initHttpBody() {
		// Only HttpPost takes the entity; a body set together with GET, PUT or DELETE is not sent.
		if (mHttpRequest instanceof HttpPost && mHttpEntity != null) {
			ByteArrayEntity byteEntity = new ByteArrayEntity(mHttpEntity);
			((HttpPost) mHttpRequest).setEntity(byteEntity);
		}
	}

	private void errorCallBack(int errorCode, String errorMsg) {
		if (mHttpListener != null) {
			mHttpListener.onConnError(mHandler, errorCode, errorMsg);
		}
	}

	private String getHeaderField(String fieldName) {

		String fieldValue = null;
		// Returns the first value when the header appears more than once, and null when it is
		// absent; mResponse must already be set.
		if (mResponse.containsHeader(fieldName)) {
			Header[] headers = mResponse.getHeaders(fieldName);
			if (headers.length > 0) {
				fieldValue = headers[0].getValue();
			}

		}
		return fieldValue;
	}

	private String composeAbsolutePath(URL baseUrl, String urlPath) {
		// Relative paths are joined to the base URL's scheme, host and explicit port only, not to
		// its path. A port of -1 means the URL named no port, so none is added.
		String AbsolutePath = urlPath;
		if (AbsolutePath == null) {
			AbsolutePath = null;
		} else if (AbsolutePath.startsWith("http://") || AbsolutePath.startsWith("https://")) {
			// AbsolutePath is already a url address;
		} else {
			if (!AbsolutePath.startsWith("/")) {
				AbsolutePath = "/" + AbsolutePath;
			}

			if (baseUrl != null) {
				String protol = baseUrl.getProtocol();
				String hostname = baseUrl.getHost() + (baseUrl.getPort() == -1 ? "" : ":" + baseUrl.getPort());
				AbsolutePath = protol + "://" + hostname + AbsolutePath;
			}
		}
		return AbsolutePath;
	}

	private void disposeResponse() throws HttpException {
		// A missing entity leaves mResIs null, because closeLinks clears it after each run, and
		// that case becomes ERROR_BAD_RESPONSE.
		HttpEntity resEntity = mResponse.getEntity();
		if (resEntity != null) {
			try {
				mResIs = resEntity.getContent();
			} catch (IllegalStateException e) {
				throw new HttpException(HttpMsg.ERROR_NETWORK, e.getMessage());
			} catch (IOException e) {
				throw new HttpException(HttpMsg.ERROR_NETWORK, e.getMessage());
			}
		}
		if (mResIs == null) {
			throw new HttpException(HttpMsg.ERROR_BAD_RESPONSE, "response entity is null");
		}
		if (mHttpListener != null) {
			// Arguments are evaluated left to right, so the whole body is read before the charset
			// lookup, and mResIs is passed already at its end.
			mHttpListener.onConnSuccess(mHandler, readDataByte(), getCharsetFromHeader(), mResIs);
		}
	}

	private byte[] readDataByte() throws HttpException {
		// Reads in 1024-byte chunks until read returns -1, keeping the whole body in memory.
		// mResBos is held in a field so closeLinks can close it.
		mResBos = new ByteArrayOutputStream();
		int ch;
		byte[] d = new byte[DATA_BUFFER_LEN];
		try {
			while ((ch = mResIs.read(d)) != -1) {
				mResBos.write(d, 0, ch);
			}
		} catch (IOException e) {
			throw new HttpException(HttpMsg.ERROR_BAD_RESPONSE, e.getMessage());
		}

		return mResBos.toByteArray();
	}

	private String getCharsetFromHeader() {
		// Defaults to UTF-8. For a Content-Type of text/html; charset=GBK, the index of "charset="
		// plus its 8 characters leaves GBK; any text after the value stays in the result.
		String charset = "UTF-8";
		String contentType = getHeaderField("Content-Type");
		if (contentType != null) {
			int index = contentType.indexOf("charset=");
			if (index > -1) {
				charset = contentType.substring(index + 8, contentType.length());
			}
		}
		return charset;
	}

	private String formatUrl(String urlString) {
		return urlString;
	}

	public void runTask() {
		// The two steps must run in this order. The finally block releases the streams and the
		// client whether the run succeeded, failed or stopped on a redirect.
		try {
			initHttpPara();
			executeHttpConn();
		} catch (InterruptedException e) {
			Logger.e(LOG_TAG, "[HttpConnectionTask] InterruptedException : " + e.getMessage());
		} catch (HttpException e) {
			Logger.e(LOG_TAG, "[HttpConnectionTask] HttpException : " + e.getMessage());
			// Only HttpException reaches the listener, as onConnError with its HttpMsg code and
			// message.
			errorCallBack(e.getErrorCode(), e.getErrorMsg());
		} finally {
			closeLinks();
		}
	}

	public void onCancelTask() {

	}

	/**
	 * Carries an HttpMsg error code for errorCallBack. With the one-argument constructor,
	 * getErrorMsg returns "" while getMessage stays null.
	 */
	private class HttpException extends Exception {
		private static final long serialVersionUID = 1L;
		private int mErrorCode;
		private String mErrorMsg = null;

		public HttpException(int errorCode, String errorMsg) {
			super(errorMsg);
			mErrorCode = errorCode;
			mErrorMsg = errorMsg;
		}

		public HttpException(int errorCode) {
			mErrorCode = errorCode;
			mErrorMsg = "";
		}

		public int getErrorCode() {
			return mErrorCode;
		}

		public String getErrorMsg() {
			return mErrorMsg;
		}

	}

	/**
	 * Each resource is closed in its own try block, so one failure does not skip the rest, and the
	 * fields are nulled so a later run starts empty. The shutdown also applies to a client
	 * obtained from HttpConnectionManager, since mClient is that same object.
	 */
	private void closeLinks() {
		try {
			if (mResBos != null) {
				mResBos.close();
			}
		} catch (Exception e) {

		} finally {
			mResBos = null;
		}

		try {
			if (mResIs != null) {
				mResIs.close();
			}
		} catch (Exception e) {

		} finally {
			mResIs = null;
		}

		try {
			if (mClient != null && mClient.getConnectionManager() != null) {
				mClient.getConnectionManager().shutdown();
				mClient = null;
			}
		} catch (Exception e) {

		}

	}

	// 关闭所有连接，在所有的http链接完成后调用.
	public void shutdown() {
		// Acts only while mClient is set; once runTask finishes, closeLinks has normally already
		// shut the client down and cleared it.
		if (mClient != null) {
			mClient.getConnectionManager().shutdown();
		}
	}
}
