/*
 * Singleton that asks the server which external accounts are bound to a user and reports the
 * outcome either as a toast or as Handler messages. Both overloads build a QueryBindingAccountList
 * request and hand an anonymous IDataHttpListener to sendJsonRequest. That request's
 * transferDataStr turns the reply into a QueryBindingAccountListResponse, which the listener casts
 * and checks for the result code "000000".
 */
package dlxx.framework.suger.manager.Login;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import dlxx.framework.R;
import dlxx.framework.suger.http.https.IDataHttpListener;
import dlxx.framework.suger.util.FusionField;

import java.io.InputStream;

import org.apache.http.Header;

public class ExternalBindingAccountManager {
	private static ExternalBindingAccountManager bindingManager;
	private static String TAG = ExternalBindingAccountManager.class.getSimpleName();
	private Context mContext;
	private Handler mHandler;

	private ExternalBindingAccountManager(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Creates the instance on the first call only; the Context passed then is kept, and the
	 * Context arguments of later calls are ignored.
	 */
	public static ExternalBindingAccountManager getInstance(Context mContext) {
		if (bindingManager == null) {
			bindingManager = new ExternalBindingAccountManager(mContext);
		}
		return bindingManager;
	}
	
	/**
	 * Nothing is reported back to the caller: a "000000" reply is only logged, and a failure shows
	 * a short toast through the application context held in FusionField.
	 */
	public void sendQueryBindingAccountListRequest(String userId, String userType){
		QueryBindingAccountList bindingAccountList = new QueryBindingAccountList(userId, userType);
		bindingAccountList.sendJsonRequest(new IDataHttpListener() {

			@Override
			public void onReceiveData(Object responseObj) {
				QueryBindingAccountListResponse resp = (QueryBindingAccountListResponse) responseObj;
				boolean bSuccess = false;
				// A null or empty code counts as failure, the same as any code other than
				// "000000".
				if (!TextUtils.isEmpty(resp.resultCode)) {
					if ("000000".equals(resp.resultCode)) {
						bSuccess = true;
					}
				}
				Log.e(TAG, "onReceiveData() bSuccess =" + bSuccess);
				if (!bSuccess) {
					// 弹窗提示
					Toast.makeText(FusionField.mAppContext,
							FusionField.mAppContext.getResources().getString(R.string.device_unbinded),
							Toast.LENGTH_SHORT).show();	
				}
			}

			@Override
			public void onReceiveError(int errorCode, String errorMsg) {
				Log.e(TAG, "onReceiveError() errorCode =" + errorCode);
				Log.e(TAG, "onReceiveError() errorMsg ="+ errorMsg);
				// 弹窗提示
				Toast.makeText(FusionField.mAppContext,
						FusionField.mAppContext.getResources().getString(R.string.device_unbinded),
						Toast.LENGTH_SHORT).show();
			}

			// No toast is shown here, so a missing network gives no feedback in this variant.
			@Override
			public void onNetNotConnected(int errorCode, String errorMsg) {
			}

			@Override
			public void onReceiveHeaders(Header[] headers) {
			}

			@Override
			public void onReceiveStream(InputStream in) {
			}
		});
	}
	
	/**
	 * A "000000" reply posts what 65569 with the whole response as obj. Every other outcome posts
	 * 65570 with a text, and nothing is sent when handler is null.
	 */
	public void sendQueryBindingAccountListRequest(String userId, String userType, final Handler handler){
		
		Log.d("cooker","------------------------------");
		QueryBindingAccountList bindingAccountList = new QueryBindingAccountList(userId, userType);
		bindingAccountList.sendJsonRequest(new IDataHttpListener() {
			
			@Override
			public void onReceiveStream(InputStream in) {
			}

			@Override
			public void onReceiveHeaders(Header[] headers) {
			}

			@Override
			public void onReceiveError(int errorCode, String errorMsg) {
				if (handler != null) {
					// Falls back to the binding_query_error string so the Handler gets non-empty
					// text on a transport error.
					if (TextUtils.isEmpty(errorMsg)) {
						errorMsg = mContext.getResources().getString(R.string.binding_query_error);
					}
					handler.sendMessage(handler.obtainMessage(65570, errorMsg));
				}
			}

			@Override
			public void onReceiveData(Object responseObj) {
				QueryBindingAccountListResponse resp = (QueryBindingAccountListResponse) responseObj;
				// A non-empty code other than "000000" forwards the server's resultDesc, while an
				// empty code sends an empty string.
				if (!TextUtils.isEmpty(resp.resultCode) && handler != null) {
					if (resp.resultCode.equals("000000")) {
						handler.sendMessage(handler.obtainMessage(65569,
								resp));
					} else {
						Message msg = new Message();
						msg.what = 65570;
						msg.obj = resp.resultDesc;
						handler.sendMessage(msg);
					}
				} else if (handler != null) {
					handler.sendMessage(handler.obtainMessage(
							65570,""));
				}
			}

			@Override
			public void onNetNotConnected(int errorCode, String errorMsg) {
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(
							65570, errorMsg));
				}
			}
		});
	}

}
