/*
 * Sends login-related requests to the server and turns each outcome into a message on an Android
 * Handler. The message's what is a UIFusionCode.LoginWhat code and its obj is the response object
 * or the error text. getInstance makes one shared instance on its first call and keeps the Context
 * from that call; later calls ignore their argument. Each send method builds its own request
 * object and an anonymous listener that captures the given handler, while headers and streams are
 * only logged or ignored.
 */
package dlxx.framework.suger.manager.Login;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import dlxx.framework.suger.http.https.IDataHttpListener;
import dlxx.framework.suger.http.login.GetCaptcha2;
import dlxx.framework.suger.http.login.LoginResponse;
import dlxx.framework.suger.http.response.ExternalLoginResponse;
import dlxx.framework.suger.http.serverinterface.ExternalLogin2;
import dlxx.framework.suger.util.UIFusionCode;

import java.io.InputStream;

import org.apache.http.Header;

public class AccountsManager {
    public String TAG = AccountsManager.class.getSimpleName();
    private final static int AUTO_LOGIN = 1;
    private final static int NOT_AUTO_LOGIN = 0;
    private final static int SMS_LOGIN = 2;
    private Context mContext;
    private Handler mHandler;

    private static AccountsManager accountsManager;

    private AccountsManager(Context context) {
        this.mContext = context;
    }

    public static AccountsManager getInstance(Context context) {
        if (accountsManager == null) {
            accountsManager = new AccountsManager(context);
        }
        return accountsManager;
    }

    /**
     * Requests a captcha. Data sends LOGIN_INDENTIFY with the response object; an error and a lost
     * network both send LOGOUT_CAPTCHA_FALSE with the error message. The handler is used without a
     * null check, so it must not be null.
     */
    public void sendCaptcha2Request(final Handler handler) {
        Log.e(TAG, "sendCaptcha2Request() +++");
        GetCaptcha2 dlGetCaptcha = new GetCaptcha2();
        dlGetCaptcha.sendJsonRequest(new IDataHttpListener() {

            @Override
            public void onReceiveHeaders(Header[] headers) {
                Log.e(TAG, "onReceiveHeaders() +++");
            }

            @Override
            public void onReceiveError(int errorCode, String errorMsg) {
                Log.e(TAG, "onReceiveError() errorCode=" + errorCode);
                Log.e(TAG, "onReceiveError() errorMsg=" + errorMsg);
                handler.sendMessage(handler.obtainMessage(UIFusionCode.LoginWhat.LOGOUT_CAPTCHA_FALSE, errorMsg));
            }

            @Override
            public void onReceiveData(Object responseObj) {
                Log.e(TAG, "onReceiveData() responseObj=" + responseObj);
                handler.sendMessage(handler.obtainMessage(UIFusionCode.LoginWhat.LOGIN_INDENTIFY, responseObj));
            }

            @Override
            public void onNetNotConnected(int errorCode, String errorMsg) {
                Log.e(TAG, "onNetNotConnected() errorCode=" + errorCode);
                Log.e(TAG, "onNetNotConnected() errorMsg=" + errorMsg);
                handler.sendMessage(handler.obtainMessage(UIFusionCode.LoginWhat.LOGOUT_CAPTCHA_FALSE, errorMsg));
            }

            @Override
            public void onReceiveStream(InputStream result) {

            }
        });

    }

    /**
     * The ExternalLogin2 constructor takes autoLogin before checkCode and guid, a different order
     * from this method's parameters. A null handler is allowed, in which case every callback sends
     * nothing.
     */
    public void sendExternalLogin2Request(final String username, final String pwmm, int usertype, final String checkCode,
                                          final String guid, final int autoLogin, final Handler handler) {
        ExternalLogin2 externallogin = new ExternalLogin2(username, pwmm, usertype, autoLogin, checkCode, guid);
        externallogin.sendJsonRequest(new IDataHttpListener() {
            @Override
            public void onReceiveHeaders(Header[] headers) {

            }

            @Override
            public void onReceiveData(Object responseObj) {
                // The cast requires ExternalLogin2 to deliver an ExternalLoginResponse.
                ExternalLoginResponse resp = (ExternalLoginResponse) responseObj;
                // Cases: an empty resultCode with a handler sends LOGIN_FALSE with an empty
                // string, and a null handler sends nothing. Otherwise "000000" sends LOGIN_SUCCESS
                // with the whole response, and any other code sends LOGIN_FALSE with resultDesc.
                if (TextUtils.isEmpty(resp.resultCode) || null == handler) {
                    if (null != handler) {
                        handler.sendMessage(handler.obtainMessage(UIFusionCode.LoginWhat.LOGIN_FALSE, ""));
                    }
                } else {
                    if (resp.resultCode.equals("000000")) { // 登录成功
                        handler.sendMessage(handler.obtainMessage(UIFusionCode.LoginWhat.LOGIN_SUCCESS, resp));
                    } else {
                        handler.sendMessage(handler.obtainMessage(UIFusionCode.LoginWhat.LOGIN_FALSE, resp.resultDesc));
                    }
                }
            }

            @Override
            public void onReceiveError(int errorCode, String errorMsg) {
                if (null != handler) {
                    handler.sendMessage(handler.obtainMessage(UIFusionCode.LoginWhat.LOGIN_FALSE, errorMsg));
                }
            }

            @Override
            public void onNetNotConnected(int errorCode, String errorMsg) {
                if (null != handler) {
                    handler.sendMessage(handler.obtainMessage(UIFusionCode.LoginWhat.LOGIN_FALSE, errorMsg));
                }
            }

            @Override
            public void onReceiveStream(InputStream result) {

            }
        });
    }

    /**
     * Reports to the mHandler field instead of a handler argument; each callback checks mHandler
     * for null before sending.
     */
    private IDataHttpListener mLoginResponseListener = new IDataHttpListener() {

        @Override
        public void onReceiveHeaders(Header[] headers) {
            Log.e(TAG, "onReceiveHeaders() headers=" + headers);
        }

        @Override
        public void onReceiveData(Object responseObj) {
            LoginResponse resp = (LoginResponse) responseObj;
            Log.e(TAG, "onReceiveData() responseObj=" + responseObj);
            // When resultCode is empty or mHandler is null, no message is sent at all.
            if (!TextUtils.isEmpty(resp.resultCode) && (null != mHandler)) {
                Log.e(TAG, "onReceiveData() resp.resultCode=" + resp.resultCode);
                // A switch on a null String would throw, which the non-empty check above rules
                // out.
                switch (resp.resultCode) {
                    case "000000"://成功
                        mHandler.sendMessage(mHandler.obtainMessage(UIFusionCode.LoginWhat.LOGIN_SUCCESS, resp));
                        break;
                    // All listed codes forward the server's resultDesc with LOGIN_FALSE. For
                    // example, "000002" sends its resultDesc, while an unlisted code such as "123"
                    // sends the fixed unknown-error text instead.
                    case "000001":
                    case "000002":
                    case "1000037":
                    case "1000038":
                    case "1000000":
                    case "999999":
                    case "1000004":
                    case "1000007":
                        // Built with new instead of obtainMessage; the handler receives the same
                        // what and obj either way.
                        Message msg = new Message();
                        msg.what = UIFusionCode.LoginWhat.LOGIN_FALSE;
                        msg.obj = resp.resultDesc;
                        mHandler.sendMessage(msg);
                        break;
                    default:
                        mHandler.sendMessage(mHandler.obtainMessage(UIFusionCode.LoginWhat.LOGIN_FALSE, "未知错误!"));
                        break;
                }
            }

        }

        @Override
        public void onReceiveError(int errorCode, String errorMsg) {
            Log.e(TAG, "onReceiveError() errorCode=" + errorCode);
            Log.e(TAG, "onReceiveError() errorMsg=" + errorMsg);
            if (null != mHandler) {
                mHandler.sendMessage(mHandler.obtainMessage(UIFusionCode.LoginWhat.LOGIN_FALSE, errorMsg));
            }
        }


        @Override
        public void onNetNotConnected(int errorCode, String errorMsg) {


            // Logs under the onReceiveError label, so in logs this path looks like a server error;
            // the message sent is the same LOGIN_FALSE with errorMsg.
            Log.e(TAG, "onReceiveError() errorCode=" + errorCode);
            Log.e(TAG, "onReceiveError() errorMsg=" + errorMsg);
            if (null != mHandler) {
                mHandler.sendMessage(mHandler.obtainMessage(UIFusionCode.LoginWhat.LOGIN_FALSE, errorMsg));
            }
        }

        @Override
        public void onReceiveStream(InputStream result) {

        }
    };
}
