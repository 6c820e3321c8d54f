/*
 * Builds signed HTTP requests for subclasses, queues them, and turns the replies into parsed
 * objects for a caller-supplied listener. A subclass supplies the URL, the JSON body and the reply
 * parsing through the abstract methods. sendJsonRequest creates an HttpConnectionTask, appends any
 * urlParameter entries to its URL, fills headers and the body via initHttpHead, and queues the
 * task with HttpConnectionManager. The task reports back through the IHttpListener callbacks,
 * which forward to mJsonHttpListener. Each send overwrites task and mJsonHttpListener, so an
 * instance tracks only its latest request, and shutdown acts on that one.
 */
package dlxx.framework.suger.http.https;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import dlxx.framework.suger.manager.Cryptography.MD5;
import dlxx.framework.suger.util.DeviceUtil;
import dlxx.framework.suger.util.FusionCode;
import dlxx.framework.suger.util.FusionField;
import dlxx.framework.suger.util.Logger;
import dlxx.framework.suger.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpDataBase implements IHttpListener{
	private final String LOG_TAG = "HttpJsonBase";

	/**
	 * Holds the task from the latest send that passed the network check; it stays null before
	 * that, so shutdown() does nothing until then.
	 */
	HttpConnectionTask task = null;
	
	/**
	 * When true, initHttpHead sends FusionCode.Address.appcodeIM as APPCODE, which also changes
	 * the HASH input.
	 */
	private boolean isIM =  false; 
	
	/**
	 * Zero means the one-argument sendJsonRequest leaves the task's own timeout unchanged.
	 */
	public int timeout = 0;
	/**
	 * Null makes the one-argument send use utf-8 as the accept charset; the two-argument send
	 * ignores this field.
	 */
	public String encode = null;
	/**
	 * Merged last in initHttpHead, so an entry here replaces a generated header of the same name,
	 * such as HASH or token.
	 */
	public HashMap<String,String> header = null;
	/**
	 * Only the one-argument sendJsonRequest appends these to the URL as query parameters.
	 */
	public  HashMap<String, String> urlParameter = new HashMap<String, String>() ;
	public String method = "POST";
	public boolean useCerfiticate = true;
	
	public HttpConnectionTask getTask() {
		return task;
	}

	public void setHeader(HashMap<String,String> header){
		this.header = header;
	}
	
	public void setTimeout(int mTimeout){
		timeout = mTimeout;
	}
	
	public void setMeth(String mMeth){
		method = mMeth;
	}
	
	/**   设置urlParameter  
	*    
	* @param urlParameter   
	*/
	
	public void seturlParameter(HashMap<String, String> urlParameter){
		this.urlParameter = urlParameter;
	}
	
	public void setuseCerfiticate(boolean mUseCerfiticate){
		useCerfiticate = mUseCerfiticate;
	}
	
	public void setEncoding(String mEncode){
		encode = mEncode;
	}
	/**
	 * 发送http的POST请求，请求体为json字符串
	 * 
	 * @param ml
	 */
	public void sendJsonRequest(IDataHttpListener ml) {
		
		// Stored before the network check, so the error and response callbacks reach this
		// listener.
		mJsonHttpListener = ml;

		// 无监听者时即使网络不可用也继续发送
		if (!Util.isNetWorkOK(FusionField.mAppContext) && ml != null) {
			mJsonHttpListener.onNetNotConnected(
					268435472, "网络连接异常，请检查网络并稍后重试。");
			return;
		} 		
		
		
		HashMap<String, String> dlHttpHead = new HashMap<String, String>();
		
		task = new HttpConnectionTask(initUrl(), this);
		task.setMeth(method);
		task.setuseCerfiticate(useCerfiticate);

		if(timeout !=0){
			task.setTimeout(timeout);
		}
	
		String url = task.getUrl();
		// Each key is tested with a plain substring match against the whole URL, path included. If
		// any key matches, onReceiveError(999999) is sent and nothing is queued.
		if(url!=null&&urlParameter.size()!=0){
			StringBuffer appendString = new StringBuffer();
			Iterator<Map.Entry<String, String>> iterator = urlParameter.entrySet().iterator();
			while(iterator.hasNext()){
				Map.Entry<String, String> entry = iterator.next();
				String key = entry.getKey();
				String value = entry.getValue();
				if(url.contains(key)){
					if (mJsonHttpListener != null) {
						mJsonHttpListener.onReceiveError(999999, "urlParameter使用了系统关键参数");
					}
					return;
				}else{
					// Keys and values are appended as they are, without URL encoding, in HashMap
					// iteration order.
					appendString.append(key + "=" + value + "&");
				}
			}
			
			
			
			// 去掉末尾的"&"
			String parameters = appendString.toString().substring(0, appendString.length()-1);
			if(url.contains("?")){
				url = url + "&" + parameters;
			}else{
				url = url + "?" + parameters;
			}
			task.setUrl(url);
		}
		
		// Fills dlHttpHead as a side effect; a null return means the body could not be built.
		String body = initHttpHead(dlHttpHead);
		
		if (encode == null) {
			task.setAcceptCharset("utf-8");
		} else {
			task.setAcceptCharset(encode);
		}
		task.addDLHttpHead(dlHttpHead);


		try {
			Logger.d(LOG_TAG, initUrl() + ": request body = " + body);
				
				
			// With a null body, no entity is set, but the task is still queued.
			if (body != null) {
				task.setRequestEntity(body.getBytes()); // json字符串
			}

			Log.d("cooker2009", "--2----" +task.getUrl());
	
			// The reply arrives later through onConnSuccess or onConnError.
			HttpConnectionManager.getInstance().addRequestTask(task);

		} catch (Exception e) {
			// Failures here are only logged, and the listener gets no callback.
			Logger.e(LOG_TAG, "send JsonRequest error");
		}
	}
	
	
	
	/**
	 * 发送http的POST请求，请求体为json字符串
	 * 
	 * @param ml
	 * @param time 超时时间
	 */
	public void sendJsonRequest(IDataHttpListener ml, int time) {
		
		mJsonHttpListener = ml;

		// 无监听者时即使网络不可用也继续发送
		if (!Util.isNetWorkOK(FusionField.mAppContext) && ml != null) {
			mJsonHttpListener.onNetNotConnected(
					268435472, "网络连接异常，请检查网络并稍后重试。");
			return;
		} 		
		
		
		HashMap<String, String> dlHttpHead = new HashMap<String, String>();

		// Unlike the one-argument version, this always applies the given timeout and utf-8, and
		// ignores urlParameter and encode.
		task = new HttpConnectionTask(initUrl(), this);
		task.setMeth(method);
		task.setuseCerfiticate(useCerfiticate);
		task.setTimeout(time);

		String body = initHttpHead(dlHttpHead);

		task.setAcceptCharset("utf-8");
		task.addDLHttpHead(dlHttpHead);


		try {
			Logger.d(LOG_TAG, initUrl() + ": request body = " + body);
				
			
			if (body != null) {
				task.setRequestEntity(body.getBytes()); // json字符串
			}

			HttpConnectionManager.getInstance().addRequestTask(task);

		} catch (Exception e) {
			Logger.e(LOG_TAG, "send JsonRequest error");
		}
	}
	
	
	/**
	 * 添加httpHead
	 * 
	 * @param dlHttpHead
	 * @return 请求体字符串
	 */
	public String initHttpHead(HashMap<String, String> dlHttpHead) {
		
		String bodystr;


		// A null map returns null before any header or body is built.
		if (dlHttpHead == null) {
			return null;
		}

		String DEVICEID = DeviceUtil.getDeviceId();
		String APPCLIENTCODE = FusionField.appcode;
		
		String  APPCODE = FusionField.appcode;
		if(isIM){
			APPCODE = FusionCode.Address.appcodeIM;
		}
		
		String url = initUrl();

		Logger.d(LOG_TAG, "request url = " + url);
		String code = "";
		try {
			// Takes the last path segment as the lookup key; for example, ".../api/getUser" gives
			// "getUser". An unknown key leaves APPSERVERCODE null.
			code = url.substring(url.lastIndexOf("/") + 1);
		} catch (Exception e) {
			Logger.w(LOG_TAG, "get code url exception： " + url);
		}
		
		HashMap<String,String>  appServerCodes = FusionField.netPlatForm;
		Log.d("cooker", "----------" + code);
		String APPSERVERCODE = appServerCodes.get(code);
		
		Logger.d(LOG_TAG, "request appservercode = " + APPSERVERCODE);
		

		// One timestamp feeds both HASH and HASHDATA and is also sent as a header, so the two
		// hashes can be recomputed from the headers.
		String TIMESTAMP = String.valueOf(System.currentTimeMillis());

		String PREHASH = "jsepc";

		// The six values are sorted, concatenated and then hashed, so the result does not depend
		// on the order in which they are listed here.
		String requestHeader = sortAndCalHash(new String[] { DEVICEID,
				APPCLIENTCODE, APPCODE, APPSERVERCODE, TIMESTAMP, PREHASH });

		dlHttpHead.put("imei", FusionField.IMEI);
		dlHttpHead.put("macAddr", FusionField.MAC_ADDRESS);
		dlHttpHead.put("deviceId", FusionField.DEVICE_ID);
		dlHttpHead.put("osVersion", FusionField.OS_VERSION);
		dlHttpHead.put("osType", FusionField.OS_TYPE);
		dlHttpHead.put("brand", FusionField.BRAND);
		dlHttpHead.put("versionName", FusionField.APK_VERSION_NAME);
		dlHttpHead.put("versionCode", FusionField.APK_VERSION_CODE);
		dlHttpHead.put("usertype", "" + FusionCode.VERSION_TYPE);
		dlHttpHead.put("scrSize", FusionField.screenWidth + "*"+ FusionField.screenHeight);
		dlHttpHead.put("lockStatus", String.valueOf(FusionField.lockStatus));

		dlHttpHead.put("APPCLIENTCODE", APPCLIENTCODE);
		dlHttpHead.put("APPCODE", APPCODE);
		dlHttpHead.put("APPSERVERCODE", APPSERVERCODE);
		dlHttpHead.put("TIMESTAMP", TIMESTAMP);

		dlHttpHead.put("HASH", requestHeader);
		
		dlHttpHead.put("proCode", FusionCode.roleCode);
		
		try {
			bodystr = initBody();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		Logger.d(LOG_TAG, "bodystr = " + bodystr);
		// HASHDATA is the MD5 of body + TIMESTAMP + FusionField.DEVICE_ID, the same device id that
		// is sent in the deviceId header.
		String hashdata = bodystr + TIMESTAMP + FusionField.DEVICE_ID;
		hashdata = MD5.calMd5(hashdata);

		dlHttpHead.put("HASHDATA", hashdata);
		dlHttpHead.put("User-Agent", FusionField.userAgent);
		// The token header is added only when the token is non-empty.
		if(!TextUtils.isEmpty(getToken())){
			dlHttpHead.put("token", getToken());
		}
		if(header != null){
			dlHttpHead.putAll(header);
		}

		return bodystr;

	}
	
	/**
	 * Sorts the array in place in natural String order, concatenates the entries and returns their
	 * MD5; it returns null for a null or empty array.
	 */
	private String sortAndCalHash(String[] strings) {
		String hashString = null;
		if (strings == null || strings.length == 0) {
			Logger.w(LOG_TAG, "strings is null");
		}else{
			try{
				// A null entry, such as a missing APPSERVERCODE, makes the sort throw. That is
				// only logged, and the unsorted values are hashed with "null" in that slot.
				Arrays.sort(strings);
			}catch(Exception e){
				Logger.w(LOG_TAG,"sort failed");
			}
			StringBuilder sb = new StringBuilder();
			for(String string : strings){
				sb.append(string);
			}
			hashString = MD5.calMd5(sb.toString());
		}
		return hashString;
	}

	/**
	 * 初始化Url
	 */
	abstract protected String initUrl();

	protected abstract String initBody() throws JSONException;

	/**
	 * 解析返回数据的json串
	 * 
	 * @param dataStr
	 * @return
	 */
	abstract protected Object transferDataStr(String dataStr);

	protected IDataHttpListener mJsonHttpListener;

	@Override
	public void onConnSuccess(Handler handler, byte[] data, String code,
			InputStream is) {
		try {
			Logger.d("TestTime","onConnSuccess url: " + initUrl() + ", time : " + System.currentTimeMillis());
			// Decodes with the charset the task reports. An unsupported charset or a parsing
			// exception becomes onReceiveError with ERROR_BAD_RESPONSE.
			String dataStr = new String(data, code);
			Object resultData = transferDataStr(dataStr); // json转化

			if (mJsonHttpListener != null) {
				mJsonHttpListener.onReceiveData(resultData);
			}

		} catch (Exception ep) {
			Logger.e(LOG_TAG, "receive error while handling response data ");
			if (mJsonHttpListener != null) {
				mJsonHttpListener.onReceiveError(HttpMsg.ERROR_BAD_RESPONSE, ep.getMessage());
			}
		} finally {
			try {
				// Closed in finally, so the stream is released whether or not parsing succeeded.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onConnError(Handler handler, int errorCode, String errorMsg) {
		Logger.d("TestTime","onConnError url: " + initUrl() + ", time : " + System.currentTimeMillis());
		if (mJsonHttpListener != null) {
			mJsonHttpListener.onReceiveError(errorCode, errorMsg);
		}
	}

	@Override
	public void onRedirect(Handler handler, String url) {
		// Redirects are only logged, and the listener is not told.
		Logger.e(LOG_TAG, "json request is redirect");
	}

	@Override
	public void onReceiveHeaders(Handler handler, Header[] headers) {
		if (mJsonHttpListener != null) {
			mJsonHttpListener.onReceiveHeaders(headers);
		}
	}
	
	/**
	 * When non-empty, it is sent as the token header on the next send.
	 */
	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
	/**
	 * 根据关键字获得json的字符串值，异常时返回""
	 * @param jsObject
	 * @param key
	 * @return
	 */
	public String getJsonStrValue(JSONObject jsObject, String key){
		// Returns "" when the key is missing or has no string value.
		String res = "";
		
		try{
			res = jsObject.getString(key);
		}catch(JSONException e){
			Logger.w("getJsonKey get key failed :" + key);
		}
		
		return res;
	}
	
	/**
	 * 根据关键字获得json的整数值，异常时返回-1
	 * @param jsObject
	 * @param key
	 * @return
	 */
	public int getJsonIntValue(JSONObject jsObject, String key){
		// Returns -1 when the key is missing or not an int, so a real -1 cannot be told apart from
		// a failure.
		int res = -1;
		
		try{
			res = jsObject.getInt(key);
		}catch(JSONException e){
			Logger.w("getJsonKey get key failed :" + key);
		}
		
		return res;
	}
	
	public void shutdown(){
		// Affects only the most recent task; earlier tasks from this instance are no longer
		// referenced.
		if (task != null) {
			task.shutdown();
		}
	}


	/** 获取isIM
	* @return  
	*/
	public boolean isIM() {
		return isIM;
	}

	/**    设置isIM  
	*    
	* @param isIM   
	*/
	public void setIM(boolean isIM) {
		this.isIM = isIM;
	}


	
}
