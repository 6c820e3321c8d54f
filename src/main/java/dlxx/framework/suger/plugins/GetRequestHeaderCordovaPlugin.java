/*
 * Forwards GET or POST requests from the web layer to one fixed application server on a Cordova
 * pool thread, and returns the response body as a string or as a parsed JSON object. execute
 * checks the action and makes a fresh RequestContext. On the pool thread it reads three arguments
 * (app code, JSON params, server code) and builds the URL. httpProxy then creates the request,
 * headers and client, and executeHttpConn sends the request and answers through the callback.
 * Every request carries identity headers and an MD5 hash of those values, sorted together with the
 * PREHASH constant.
 */
package dlxx.framework.suger.plugins;

import android.util.Log;

import dlxx.framework.suger.http.https.HttpConnectionManager;
import dlxx.framework.suger.manager.Cryptography.MD5;
import dlxx.framework.suger.util.DeviceUtil;
import dlxx.framework.suger.util.FusionCode;
import dlxx.framework.suger.util.FusionField;
import dlxx.framework.suger.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRequestHeaderCordovaPlugin extends CordovaPlugin {

	private static final String TAG = GetRequestHeaderCordovaPlugin.class.getSimpleName();

	private static final String ACTION_GET = "get";
	private static final String ACTION_GET_JSON = "getJSON";
	private static final String ACTION_POST = "post";
	private static final String ACTION_POST_JSON = "postJSON";
	
	/**
	 * The same 45000 ms is used for both the connect timeout and the socket read timeout.
	 */
	private final int TIME_OUT  =  45000;
	
	/**
	 * Base address for every request, read once in the constructor: GET requests append a query
	 * string to it, and POST requests send to it unchanged.
	 */
	private String appserver;
	
	public GetRequestHeaderCordovaPlugin() {
		appserver = FusionCode.Address.HTML_APPSERVER;
	}

	@Override
	public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
		Logger.d(TAG, "execute() action:" + action);
		// For any other action it returns false, so Cordova reports the action as unknown and
		// nothing is scheduled.
		if (!Arrays.asList(ACTION_GET, ACTION_GET_JSON, ACTION_POST, ACTION_POST_JSON).contains(action)) {
			return false;
		}
		
		// Each call gets its own context, so requests running at the same time on the pool never
		// share request state.
		final RequestContext ctxRequest = new RequestContext();
		ctxRequest.mAction = action;
		ctxRequest.callbackContext  = callbackContext;
		
		//默认使用线程池来完成对应的请求
		cordova.getThreadPool().execute(new Runnable(){
			
			@Override
			public void run() {
				if (ACTION_GET_JSON.equals(ctxRequest.mAction) || ACTION_GET.equals(ctxRequest.mAction)) {
					try {
						// If an argument is missing, the JSONException is only printed and the
						// fields keep their "" defaults, so the request still goes out with empty
						// codes or params.
						ctxRequest.appcode = args.getString(0);
						ctxRequest.params = args.getString(1);
						ctxRequest.appservercode = args.getString(2);
					} catch (final JSONException e) {
						e.printStackTrace();
					}
					// Empty params give the bare server address; anything else goes through
					// urlConnect to become a query string.
					if ("".equals(ctxRequest.params)) {
						ctxRequest.sendGUrl = appserver;
					} else {
						ctxRequest.sendGUrl = urlConnect(appserver, ctxRequest.params);
					}
					// Only literal spaces are escaped here; urlConnect has already form-encoded
					// the values, turning their spaces into '+', so this touches the base address
					// and the keys.
					ctxRequest.sendGUrl = ctxRequest.sendGUrl.replaceAll(" ", "%20");
					httpProxy(ctxRequest);
					executeHttpConn(ctxRequest);
				} else if (ACTION_POST.equals(ctxRequest.mAction) || ACTION_POST_JSON.equals(ctxRequest.mAction)) {
					try {
						ctxRequest.appcode = args.getString(0);
						ctxRequest.params = args.getString(1);
						ctxRequest.appservercode = args.getString(2);
					} catch (final JSONException e) {
						e.printStackTrace();
					}
					/*POST方式*/
					ctxRequest.sendPUrl = appserver;
					// POST params stay out of the URL; initHttpHeader puts them in a form body.
					ctxRequest.sendPUrl = ctxRequest.sendPUrl.replaceAll(" ", "%20");
					httpProxy(ctxRequest);
					executeHttpConn(ctxRequest);
				}
				
				
			}
		});

		return true;
	}
	
	/**
	 * Sorts the caller's array in place by String natural order, joins the elements with no
	 * separator and returns MD5.calMd5 of the result, e.g. {"b","a","c"} hashes "abc". A null
	 * element makes Arrays.sort throw NullPointerException.
	 */
	public String sortAndCalHash(String[] stringIsBeEncrypted){
		//数组排序，比较字符串，从首字符开始,按asc ii码 自然排序
		Arrays.sort(stringIsBeEncrypted);
		StringBuilder sb = new StringBuilder();
		for(String temp : stringIsBeEncrypted){
			sb.append(temp);
		}
		return MD5.calMd5(sb.toString());
	}
	
	/**
	 * Http代理方法，根据请求方式创建请求对象和HttpClient
	 */
	public void httpProxy(RequestContext ctxRequest) {
		
		// These parameters (timeouts and user agent) go to both client choices below.
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(httpParameters, TIME_OUT);
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIME_OUT);
		HttpProtocolParams.setUserAgent(httpParameters, FusionField.userAgent);
		
		/* get方式请求 */
		if (ACTION_GET_JSON.equals(ctxRequest.mAction) || ACTION_GET.equals(ctxRequest.mAction)) {			
			ctxRequest.mHttpRequest = new HttpGet(ctxRequest.sendGUrl);
		} /* post方式请求 */
		else if (ACTION_POST.equals(ctxRequest.mAction) || ACTION_POST_JSON.equals(ctxRequest.mAction)) {
			ctxRequest.mHttpRequest = new HttpPost(ctxRequest.sendPUrl);
		}
		
		// Must run after mHttpRequest is set, because for POST it casts the request to HttpPost to
		// attach the body, and it sets headers on it.
		initHttpHeader(ctxRequest);
		ctxRequest.mClient = new DefaultHttpClient(httpParameters);
		if (ACTION_GET_JSON.equals(ctxRequest.mAction) || ACTION_GET.equals(ctxRequest.mAction)) {			
			// The client HttpConnectionManager returns for this URL becomes mClient and is the one
			// executeHttpConn runs.
			ctxRequest.mClient = HttpConnectionManager.getInstance().getClientFromUrl(ctxRequest.sendGUrl, httpParameters);
		} /* post方式请求 */
		else if (ACTION_POST.equals(ctxRequest.mAction) || ACTION_POST_JSON.equals(ctxRequest.mAction)) {
			ctxRequest.mClient = HttpConnectionManager.getInstance().getClientFromUrl(ctxRequest.sendPUrl, httpParameters);
		}
		// For a GET, sendPUrl is still "", and for a POST, sendGUrl is.
		Log.d("cooker", "-----------------------gurl = " + ctxRequest.sendGUrl + "-----purl = " + ctxRequest.sendPUrl);
	}


	/*
	 * 将JSON参数拼接到地址后面，形如 xxaa?a=11&b=22
	 */

	private String urlConnect(String geturl, String params) {

		// Builds base?k1=v1&k2=v2 in the order JSONObject.keys() returns; keys stay raw and values
		// are UTF-8 form-encoded, so {"a":"1 2"} gives base?a=1+2. If params is not valid JSON,
		// the builder is still empty and "" is returned; "{}" gives base? with the trailing '?'
		// kept.
		JSONObject param;
		StringBuilder sendUrl = new StringBuilder();
		try {
			param = new JSONObject(params);
			sendUrl = sendUrl.append(geturl).append("?");
			Iterator<?> objkey = param.keys();
			while (objkey.hasNext()) {
				String paramKey = objkey.next().toString();
				String paramValue = param.getString(paramKey);
				sendUrl = sendUrl.append(paramKey).append("=").append(URLEncoder.encode(paramValue, "UTF-8")).append("&");
			}
		} catch (JSONException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String ajaxurl = sendUrl.toString();
		int lastAmp = ajaxurl.lastIndexOf("&");
		// 没有参数时不存在结尾的"&"
		return lastAmp >= 0 ? ajaxurl.substring(0, lastAmp) : ajaxurl;
	}

	/**
	 * http请求头初始化方法
	 */
	private void initHttpHeader(RequestContext ctxRequest) {
		/************* 将post请求的参数列表，添加到Http请求实体中 ******************/
		if (ACTION_POST.equals(ctxRequest.mAction) || ACTION_POST_JSON.equals(ctxRequest.mAction)) {

			// Form fields come from the top-level keys; getString turns nested objects into their
			// JSON text. Any failure is printed and the POST goes out with headers but no body.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			try {

				JSONObject param = new JSONObject(ctxRequest.params);
				Iterator<?> objkey = param.keys();
				while (objkey.hasNext()) {
					String paramKey = objkey.next().toString();
					String paramValue = param.getString(paramKey);
					NameValuePair nameValuePair = new BasicNameValuePair(paramKey, paramValue);
					nameValuePairs.add(nameValuePair);
				}

				HttpEntity requestHttpEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
				((HttpPost) ctxRequest.mHttpRequest).setEntity(requestHttpEntity);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		/********* 组织http请求头 ************/
		String DEVICEID = DeviceUtil.getDeviceId();
		// The client code is a constant that is both sent as a header and included in the hash.
		String APPCLIENTCODE = "NETPLAT";
		String APPCODE = ctxRequest.appcode;
		String APPSERVERCODE = ctxRequest.appservercode;
		// Milliseconds since the epoch; the same string is sent and hashed, so the receiver can
		// recompute the hash.
		String TIMESTAMP = String.valueOf(System.currentTimeMillis());
		String PREHASH = "YOUR_PREHASH";
		String requestHeader = null;

		/**
		 * 对DEVICEID、APPCLIENTCODE、APPCODE、APPSERVERCODE、TIMESTAMP字段及固定前置PREHASH参数
		 * 进行字典序排序，然后将这些字符串拼接在一起对其进行MD5加密
		 */
		String[] stringIsBeEncrypted = { DEVICEID, APPCLIENTCODE, APPCODE, APPSERVERCODE, TIMESTAMP, PREHASH };

		// The values are sorted before hashing, so their order in the array does not matter;
		// PREHASH goes into the hash but is never sent as a header.
		requestHeader = sortAndCalHash(stringIsBeEncrypted);

		ctxRequest.mHttpRequest.setHeader("deviceId", DEVICEID);
		ctxRequest.mHttpRequest.setHeader("APPCLIENTCODE", APPCLIENTCODE);
		ctxRequest.mHttpRequest.setHeader("APPCODE", APPCODE);
		ctxRequest.mHttpRequest.setHeader("APPSERVERCODE", APPSERVERCODE);
		ctxRequest.mHttpRequest.setHeader("TIMESTAMP", TIMESTAMP);
		ctxRequest.mHttpRequest.setHeader("HASH", requestHeader);
	}

	/**
	 * 执行Http连接
	 */
	private void executeHttpConn(RequestContext ctxRequest) {
		int responseCode;
		try {
			Log.e( "cooker", "-------ctxRequest.mClient = " + ctxRequest.mClient + "------ctxRequest = " + ctxRequest);
			// A blocking network call, which is why execute runs this on the pool thread and not
			// the calling thread.
			ctxRequest.mResponse = ctxRequest.mClient.execute(ctxRequest.mHttpRequest);
			responseCode = ctxRequest.mResponse.getStatusLine().getStatusCode();
			
			/* 检查Http连接状态是否正常 */
			if (responseCode == 200) {
				
				if (ACTION_GET_JSON.equals(ctxRequest.mAction) || ACTION_POST_JSON.equals(ctxRequest.mAction)) {
					/* 接收Http连接返回结果 */
					ctxRequest.result = EntityUtils.toString(ctxRequest.mResponse.getEntity());
					// A body that is not a JSON object throws JSONException, which the catch below
					// reports with error(e.toString()).
					JSONObject obj = new JSONObject(ctxRequest.result);
					
					ctxRequest.callbackContext.success(obj);
				} else if (ACTION_GET.equals(ctxRequest.mAction) || ACTION_POST.equals(ctxRequest.mAction)) {
					ctxRequest.result = EntityUtils.toString(ctxRequest.mResponse.getEntity());
					
					ctxRequest.callbackContext.success(ctxRequest.result);
				} 
			
			}else{
				ctxRequest.callbackContext.error(responseCode);
			}
			Logger.d("requestHeader", "responseCode:" + responseCode);
			Logger.d("result", "result:" + ctxRequest.result);
		} catch (Exception e) {
			e.printStackTrace();
			// Timeouts, connection failures and a bad or empty URL all end here as a string error.
			ctxRequest.callbackContext.error(e.toString());
		}
	}
	
	/**
	 * Holds one request's state, filled in order: execute sets the action and callback, run sets
	 * the codes, params and URL, httpProxy sets the request and client, and executeHttpConn sets
	 * the response and result.
	 */
	private class RequestContext {
		public HttpClient mClient = null;
		
		public HttpResponse mResponse = null;
		public HttpUriRequest mHttpRequest;
		
		public String mAction;
		
		public String appcode = "";
		public String params = "";
		public String sendGUrl = "";
		public String sendPUrl = "";
		public String appservercode = "";
		public String result = "";
		
		public CallbackContext callbackContext = null;
	}
}
