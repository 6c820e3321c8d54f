/*
 * Singleton that sends SMS-code, registration, phone-binding, password-reset and SMS-code-check
 * requests and reports each result to a caller's Handler as a Message. Each send method builds
 * request objects from the serverinterface package and attaches an IDataHttpListener. That
 * listener maps the server code "000000" to a success what value and every other outcome to a
 * failure value, carrying resultDesc or an error text as obj. The kept Context supplies the
 * fallback conect_service_fail text, and isPwmmComplex is a separate local check on how a password
 * is made up.
 */
package dlxx.framework.suger.manager.Login;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import dlxx.framework.R;
import dlxx.framework.suger.http.https.IDataHttpListener;
import dlxx.framework.suger.http.login.BaseResponse;
import dlxx.framework.suger.http.serverinterface.GetSmsCodeRegister;
import dlxx.framework.suger.http.serverinterface.GetSmsCodeResetPdmm;
import dlxx.framework.suger.http.serverinterface.RegisterExternalAccount;
import dlxx.framework.suger.http.serverinterface.ResetPdmm;
import dlxx.framework.suger.http.serverinterface.SubmitSmsCode;
import dlxx.framework.suger.http.serverinterface.getVerCodeForBingTel;
import dlxx.framework.suger.http.serverinterface.userBindingTel;
import dlxx.framework.suger.manager.Cryptography.AES;

import java.io.InputStream;

import org.apache.http.Header;

/**
 * Title: 注册管理器<br/>
 * Description: 封装发短信接口类，注册，第三方绑定/注册<br/>
 */
public class RegisterManager {

	private static RegisterManager registerManager;
	private Context mContext;
	private Handler mHandler;
	private RegisterManager(Context context) {
		this.mContext = context;
	}

	public static RegisterManager getInstance(Context context) {
		if (registerManager == null) {
			registerManager = new RegisterManager(context);
		}
		return registerManager;
	}
	/**
	 * Hold the listeners of the latest SMS and register calls; each call replaces its field.
	 */
	IDataHttpListener mDataHttpListener;
	IDataHttpListener mDataHttpListener2;
	
	/**
	 * type chooses the request: 0 sends a phone-binding code with regType as a string, 2 a
	 * password-reset code and 1 a registration code, while any other value sends nothing. Success
	 * posts 65541 and failure 65542.
	 */
	public void sendSmsRequest(String phoneNum, int regType, String unionId,
			final Handler handler,int type) {
		mDataHttpListener=new IDataHttpListener() {
			
			@Override
			public void onReceiveStream(InputStream in) {
			}

			@Override
			public void onReceiveHeaders(Header[] headers) {
			}

			@Override
			public void onReceiveError(int errorCode, String errorMsg) {
				if (handler != null) {
					// Empty error text is replaced with conect_service_fail so the Handler
					// receives readable text.
					if (TextUtils.isEmpty(errorMsg)) {
						errorMsg = mContext.getResources().getString(
								R.string.conect_service_fail);
					}
					handler.sendMessage(handler.obtainMessage(
							65542, errorMsg));
				}
			}

			@Override
			public void onReceiveData(Object responseObj) {
				BaseResponse resp = (BaseResponse) responseObj;
				// A non-empty code other than "000000" forwards resultDesc, and an empty code
				// sends an empty string, both under the failure value.
				if (!TextUtils.isEmpty(resp.resultCode) && handler != null) {
					if (resp.resultCode.equals("000000")) {
						Log.e("TEST", "GET_SMS_CODE_SUCCESS");
						Message msg = new Message();
						msg.what = 65541;
						msg.obj = resp.resultDesc;
						handler.sendMessage(msg);
					} else {
						Log.e("TEST", "GET_SMS_CODE_FAIL");
						Message msg = new Message();
						msg.what = 65542;
						msg.obj = resp.resultDesc;
						handler.sendMessage(msg);
					}
				} else if (handler != null) {
					handler.sendMessage(handler.obtainMessage(
							65542,""));
				}
			}

			@Override
			public void onNetNotConnected(int errorCode, String errorMsg) {
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(
							65542, errorMsg));
				}
			}
		}; 
		if (type == 0) {
			getVerCodeForBingTel smsCodeRegister = new getVerCodeForBingTel(phoneNum, regType+"");
			smsCodeRegister.sendJsonRequest(mDataHttpListener);
		}
		else if(type==2){
			GetSmsCodeResetPdmm smsCodeResetPdmm = new GetSmsCodeResetPdmm(phoneNum);
			smsCodeResetPdmm.sendJsonRequest(mDataHttpListener);
		}
		else if(type==1){
			
		       GetSmsCodeRegister smsCodeRegister = new GetSmsCodeRegister(phoneNum);
				smsCodeRegister.sendJsonRequest(mDataHttpListener);
		}
		
		
	}

	/**
	 * 手机注册接口
	 * 
	 * @param phoneNum
	 * @param pdmm
	 * @param checkCode
	 * @param regType
	 * @param unionId
	 * @param handler
	 * @param type
	 * @param appCode
	 */
	public void sendPhoneRegisterRequest(final String phoneNum,
			final String pdmm, String checkCode, String regType,
			String unionId, final Handler handler,int type,String appCode) {
		// Type 0 binds phoneNum to unionId with checkCode, regType and appCode but does not send
		// pdmm. Types 2 and 1 reset the password or register an account with pdmm AES-encrypted,
		// and do not send checkCode. Success posts 65543 and failure 65544, and any other type
		// sends nothing.
		mDataHttpListener2=new IDataHttpListener() {
			
			@Override
			public void onReceiveStream(InputStream in) {
			}

			@Override
			public void onReceiveHeaders(Header[] headers) {
			}

			@Override
			public void onReceiveError(int errorCode, String errorMsg) {
				if (handler != null) {
					if (TextUtils.isEmpty(errorMsg)) {
						errorMsg = mContext.getResources().getString(
								R.string.conect_service_fail);
					}
					handler.sendMessage(handler.obtainMessage(
							65544, errorMsg));
				}
			}

			@Override
			public void onReceiveData(Object responseObj) {
				BaseResponse resp = (BaseResponse) responseObj;
				if (!TextUtils.isEmpty(resp.resultCode) && handler != null) {
					if (resp.resultCode.equals("000000")) {
						Message msg = new Message();
						msg.what = 65543;
						msg.obj = resp.resultDesc;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 65544;
						msg.obj = resp.resultDesc;
						handler.sendMessage(msg);
					}
				} else if (handler != null) {
					handler.sendMessage(handler.obtainMessage(
							65544,""));
				}
			}

			@Override
			public void onNetNotConnected(int errorCode, String errorMsg) {
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(
							65544, errorMsg));
				}
			}
		};
		if (type == 0) {
			userBindingTel registerReq = new userBindingTel(unionId, phoneNum, checkCode, regType, appCode);
			registerReq.sendJsonRequest(mDataHttpListener2);
		}
		else if(type==2){
			// Encryption runs before the request object is built, so the plain pdmm is not put
			// into the ResetPdmm request.
			String encryptedPdmm = AES.encrypt("AES_KEY_PLACEHOLDER", pdmm);
			ResetPdmm resetPdmm = new ResetPdmm(phoneNum, encryptedPdmm);
			resetPdmm.sendJsonRequest(mDataHttpListener2);
		}
		else if(type==1){
			String encryptedPdmm = AES.encrypt("AES_KEY_PLACEHOLDER", pdmm);
			RegisterExternalAccount registerExternalAccount = new RegisterExternalAccount(phoneNum, encryptedPdmm, appCode);
			registerExternalAccount.sendJsonRequest(mDataHttpListener2);
		}
		
	}

	/**
	 * 判断密码是否符合要求
	 */
	public boolean isPwmmComplex(String password) {
		// Requires at least 8 chars, with at least one ASCII digit, one ASCII letter and one other
		// char. Anything outside 0-9, A-Z and a-z counts as special, including spaces and
		// non-ASCII letters. "abc12345" fails for lack of a special char, while "abc1234!" passes.
		// password must not be null.
		boolean isSpecialFlag = false;// 包含特殊字符
		boolean isNum = false;// 包含数字
		boolean isEpg = false;// 包含字母
		boolean result = false;// 组合是否符合要求

		// Too short returns false without scanning any characters.
		if (password.length() < 8) {
			result = false;
		} else {
			for (int i = 0; i < password.length(); i++) {
				char s = password.charAt(i);
				if (s >= 48 && s <= 57) {
					isNum = true;
				} else if (s >= 65 && s <= 90) {
					isEpg = true;
				} else if (s >= 97 && s <= 122) {
					isEpg = true;
				} else {
					isSpecialFlag = true;
				}
			}
			if (isEpg && isNum && isSpecialFlag) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Checks an SMS code for the account. Success posts 65553 and failure 65552, so here the
	 * success value is the higher of the pair, unlike the two send methods above.
	 */
	public void sendSubmitSmsCodeRequest(String account,String smsCode,final Handler handler){
		SubmitSmsCode submitSmsCode = new SubmitSmsCode(account, smsCode);
		submitSmsCode.sendJsonRequest(new IDataHttpListener() {
			
			@Override
			public void onReceiveStream(InputStream in) {
			}
			
			@Override
			public void onReceiveHeaders(Header[] headers) {
			}
			
			@Override
			public void onReceiveError(int errorCode, String errorMsg) {
				if (handler != null) {
					if (TextUtils.isEmpty(errorMsg)) {
						errorMsg = mContext.getResources().getString(
								R.string.conect_service_fail);
					}
					handler.sendMessage(handler.obtainMessage(
							65552, errorMsg));
				}
			}
			
			@Override
			public void onReceiveData(Object responseObj) {
				BaseResponse resp = (BaseResponse) responseObj;
				// Same branching as the other listeners: "000000" is success, any other non-empty
				// code sends resultDesc, and an empty code sends an empty string.
				if (!TextUtils.isEmpty(resp.resultCode) && handler != null) {
					if (resp.resultCode.equals("000000")) {
						Message msg = new Message();
						msg.what = 65553;
						msg.obj = resp.resultDesc;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 65552;
						msg.obj = resp.resultDesc;
						handler.sendMessage(msg);
					}
				} else if (handler != null) {
					handler.sendMessage(handler.obtainMessage(
							65552,""));
				}
			}
			
			@Override
			public void onNetNotConnected(int errorCode, String errorMsg) {
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(
							65552, errorMsg));
				}
			}
		});
	}
	
}
