/*
 * A fluent front end that sends one HTTP call and delivers its result through callbacks. A caller
 * passes a Request to newCall, registers an easyListener (and an inputListener for streamed
 * replies), then calls execute. Execute copies the request's settings onto the inner
 * HttpConnection and sends it. The connection reads the URL and a JSON body from the stored
 * Request when asked. Replies come back through the shared mjsonHttpListener, which wraps data and
 * failures into a Result for the easyListener or hands a raw stream to the inputListener.
 */
package dlxx.framework.suger.manager.Http;

import dlxx.framework.suger.http.https.HttpConnectionTask;
import dlxx.framework.suger.http.https.HttpDataBase;
import dlxx.framework.suger.http.https.IDataHttpListener;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnectionManager {
    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";


    /**
     * Set by newCall and read at send time by execute and by HttpConnection, so newCall must come
     * before execute.
     */
    private Request mRequest;
    private HttpConnection mHttpConnection = new HttpConnection();


    public HttpConnectionManager() {
    }

    public void setDefaultTimeOut(int time) {
        HttpConnectionTask.setTimeOut(time);
    }

    public int getDefaultTimeOut() {
        return HttpConnectionTask.getTimeOut();
    }

    /**
     * The URL and body are not copied here; HttpConnection supplies them from mRequest through
     * initUrl and initBody.
     */
    public void execute() {
        mHttpConnection.setTimeout(mRequest.gettimeout());
        mHttpConnection.setMeth(mRequest.getmethod());
        mHttpConnection.seturlParameter(mRequest.geturlParameter());
        mHttpConnection.setEncoding(mRequest.getcoding());
        mHttpConnection.setHeader(mRequest.getheader());
        mHttpConnection.setuseCerfiticate(mRequest.getuseCerfiticate());
        mHttpConnection.sendJsonRequest(mjsonHttpListener);
    }


    /**
     * Only stores the request and returns this, e.g. newCall(req).setEasyListener(l).execute();
     * nothing is sent until execute.
     */
    public HttpConnectionManager newCall(Request mRequest) {
        this.mRequest = mRequest;
        return this;
    }


    public HttpConnectionManager setEasyListener(easyListener listener) {
        measyListener = listener;
        return this;
    }

    public HttpConnectionManager setInputListener(inputListener listener) {
        minputListener = listener;
        return this;
    }

    /**
     * Calls the class of the same simple name in the https package, which is why the call is fully
     * qualified.
     */
    public static void setGlobalCerNames(String method, String name) {
        dlxx.framework.suger.http.https.HttpConnectionManager.setCerName(method, name);
    }

    public static void setGlobalTimeOut(int time) {
        HttpConnectionTask.TIME_OUT = time;
    }


    /**
     * Returns 1 when the connection's shutdown completes and 0 when it throws, swallowing the
     * exception.
     */
    public int shutdown() {
        try {
            mHttpConnection.shutdown();
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }

    public class HttpConnection extends HttpDataBase {
        @Override
        protected String initUrl() {
            return mRequest.getUrl();
        }

        @Override
        protected String initBody() throws JSONException {

            // Stays null for an empty body map, so initBody returns null rather than an empty JSON
            // object.
            String StringBody = null;
            if (mRequest.getbody().size() != 0) {
                // Each entry becomes a string-valued property, e.g. {a=1} gives {"a":"1"};
                // property order is not guaranteed.
                Iterator<Map.Entry<String, String>> iter = mRequest.getbody().entrySet().iterator();
                JSONObject json = new JSONObject();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    String key = entry.getKey();
                    String val = entry.getValue();
                    json.put(key, val);
                }
                StringBody = json.toString();
            }
            return StringBody;
        }

        @Override
        protected Object transferDataStr(String responseStr) {
            return responseStr;
        }

    }

    public interface easyListener {
        public void Result(Result mresult);
    }

    public interface inputListener {
        public void Result(InputStream mresult);
    }

    public class Result {
        public String http_code;
        public String http_String;
        public String result_st;
        public InputStream result_input;
    }

    private easyListener measyListener;
    private inputListener minputListener;


    IDataHttpListener mjsonHttpListener = new IDataHttpListener() {

        @Override
        public void onReceiveHeaders(Header[] headers) {
            // Headers arrive before the status is known; the result follows through
            // onReceiveData or onReceiveError.
        }

        @Override
        public void onReceiveData(Object responseObj) {
            Result mResult = new Result();
            // onReceiveData carries no status, so success is reported with the fixed code "200"
            // and a fixed success text; String.valueOf turns a null response into "null".
            mResult.http_code = "200";
            mResult.http_String = "成功";
            mResult.result_st = String.valueOf(responseObj);
            measyListener.Result(mResult);
        }

        @Override
        public void onReceiveError(int errorCode, String errorMsg) {

            Result mResult = new Result();
            // E.g. error code 404 becomes "404"; result_st stays null so a listener can tell
            // failures from data.
            mResult.http_code = String.valueOf(errorCode);
            mResult.http_String = errorMsg;
            mResult.result_st = null;
            measyListener.Result(mResult);
        }

        @Override
        public void onNetNotConnected(int errorCode, String errorMsg) {
            // Reported exactly like onReceiveError, so a listener can tell the two apart only by
            // code and message.
            Result mResult = new Result();
            mResult.http_code = String.valueOf(errorCode);
            mResult.http_String = errorMsg;
            mResult.result_st = null;
            measyListener.Result(mResult);
        }

        @Override
        public void onReceiveStream(InputStream result) {
            minputListener.Result(result);
        }
    };


}
