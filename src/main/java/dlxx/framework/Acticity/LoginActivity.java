/*
 * Drives sign-in in two ways: account, password and an image captcha, or a QQLogin, WeiXinLogin or
 * WeiBoLogin object. Every network result, captcha image and third-party callback arrives as a
 * Message on mHandler. The handler updates the screen, fetches a new captcha or finishes with
 * RESULT_OK. The current third-party login is kept in a static field, so lifecycle calls and
 * activity results can be forwarded to it and the phone-binding screen can reach it. A captcha,
 * whose guid must go with the password login, is requested on creation, on tap and after each
 * failure.
 */
package dlxx.framework.Acticity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import dlxx.framework.R;
import dlxx.framework.suger.http.https.IDataHttpListener;
import dlxx.framework.suger.http.login.ImageResponse;
import dlxx.framework.suger.http.response.ExternalLoginResponse;
import dlxx.framework.suger.http.serverinterface.ExternalLogin4;
import dlxx.framework.suger.manager.Login.AccountsManager;
import dlxx.framework.suger.mode.BaseLogin;
import dlxx.framework.suger.mode.QQLogin;
import dlxx.framework.suger.mode.WeiBoLogin;
import dlxx.framework.suger.mode.WeiXinLogin;
import dlxx.framework.suger.util.FusionCode;
import dlxx.framework.suger.util.UIFusionCode;

import java.io.InputStream;

import org.apache.http.Header;

/**
 * 登录：帐号密码加图片验证码，或QQ、微信、微博登录；成功后帐号已保存，返回RESULT_OK
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "LoginActivity";
	// 第三方帐号的登录结果
	private static final int EXTERNAL_LOGIN_SUCCESS = 0x1001;
	/**
	 * These codes share the switch in mHandler with the UIFusionCode.LoginWhat values, so they
	 * must differ from them, or the duplicate case labels will not compile.
	 */
	private static final int EXTERNAL_LOGIN_UNBOUND = 0x1002;
	private static final int EXTERNAL_LOGIN_FAIL = 0x1003;

	/** 正在进行的第三方登录，绑定手机的界面也用它 */
	public static BaseLogin mThirdPartyLogin = null;

	private EditText etAccount;
	private EditText etPassword;
	private EditText etCaptcha;
	private ImageView imgCaptcha;
	/**
	 * Identifier of the captcha currently shown, taken from its response. It stays null until the
	 * first captcha arrives and is sent with the password login.
	 */
	private String mGuid;

	/**
	 * Created on the UI thread without a Looper argument, so it is bound to the main looper and
	 * every case below runs there, whichever thread posted the message.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UIFusionCode.LoginWhat.LOGIN_INDENTIFY:// 验证码图片
				// The guid is stored before the image is drawn, so a login typed against this
				// image carries the matching identifier.
				ImageResponse image = (ImageResponse) msg.obj;
				mGuid = image.guid;
				showCaptcha(image.imageData);
				break;
			case UIFusionCode.LoginWhat.LOGIN_SUCCESS:// 帐号登录成功
			case EXTERNAL_LOGIN_SUCCESS:
				setResult(RESULT_OK);
				finish();
				break;
			case UIFusionCode.LoginWhat.LOGIN_FALSE:// 帐号登录失败
			case UIFusionCode.LoginWhat.LOGOUT_CAPTCHA_FALSE:
			case EXTERNAL_LOGIN_FAIL:
				// msg.obj carries the server text. A null or empty text falls back to the generic
				// connection-failure string.
				showToast(TextUtils.isEmpty((String) msg.obj) ? getString(R.string.conect_service_fail)
						: (String) msg.obj);
				// Each failure fetches a new captcha, whose response replaces mGuid when it
				// arrives.
				refreshCaptcha();
				break;
			// Codes 2, 3 and 4 are handled as bare literals. In onClick, mHandler is handed to
			// each third-party login object.
			case 2:// 第三方登录取得用户信息
				loginByThirdParty();
				break;
			case 3:
				showToast(getString(R.string.third_party_login_fail));
				break;
			case 4:
				showToast(getString(R.string.third_party_login_cancel));
				break;
			case EXTERNAL_LOGIN_UNBOUND:// 未绑定，先绑定手机
				// Type 0 opens the phone screen for the third-party account, identified by its
				// union id. Registration uses type 1 and password reset uses type 2.
				Intent intent = new Intent(LoginActivity.this, LoginMobileRegActivity.class);
				intent.putExtra("type", 0);
				intent.putExtra("unit_id", mThirdPartyLogin.mUnionId);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		etAccount = (EditText) findViewById(R.id.et_login_account);
		etPassword = (EditText) findViewById(R.id.et_login_password);
		etCaptcha = (EditText) findViewById(R.id.et_login_captcha);
		imgCaptcha = (ImageView) findViewById(R.id.img_login_captcha);
		imgCaptcha.setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_login_qq).setOnClickListener(this);
		findViewById(R.id.btn_login_weixin).setOnClickListener(this);
		findViewById(R.id.btn_login_weibo).setOnClickListener(this);
		findViewById(R.id.tv_login_register).setOnClickListener(this);
		findViewById(R.id.tv_login_forget).setOnClickListener(this);
		refreshCaptcha();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Nothing is forwarded when no third-party login has been started.
		if (mThirdPartyLogin != null) {
			mThirdPartyLogin.onResume();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The third-party login sees the result before the framework's default handling runs.
		if (mThirdPartyLogin != null) {
			mThirdPartyLogin.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_login_captcha:
			refreshCaptcha();
			break;
		case R.id.btn_login:
			login();
			break;
		case R.id.btn_login_qq:
			startThirdParty(new QQLogin(this, mHandler));
			break;
		case R.id.btn_login_weixin:
			startThirdParty(new WeiXinLogin(this, mHandler));
			break;
		case R.id.btn_login_weibo:
			startThirdParty(new WeiBoLogin(this, mHandler));
			break;
		case R.id.tv_login_register:
			startPhoneScreen(1);
			break;
		case R.id.tv_login_forget:
			startPhoneScreen(2);
			break;
		default:
			break;
		}
	}

	/**
	 * mHandler is passed so the new captcha image can be delivered to it.
	 */
	private void refreshCaptcha() {
		AccountsManager.getInstance(this).sendCaptcha2Request(mHandler);
	}

	private void showCaptcha(String imageData) {
		try {
			// Invalid Base64 throws IllegalArgumentException and lands in the catch. Bytes that
			// are not an image make decodeByteArray return null, which also clears the view.
			byte[] png = Base64.decode(imageData, Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
			imgCaptcha.setImageBitmap(bitmap);
		} catch (Exception e) {
			imgCaptcha.setImageBitmap(null);
		}
	}

	private void login() {
		// The account and captcha are trimmed, but the password is sent exactly as typed, so
		// leading or trailing spaces stay part of it.
		String account = etAccount.getText().toString().trim();
		String password = etPassword.getText().toString();
		String captcha = etCaptcha.getText().toString().trim();
		// Checks run in order, so only the first empty field is reported, and nothing is sent
		// until all three are filled.
		if (TextUtils.isEmpty(account)) {
			showToast(getString(R.string.register_input_mobile));
		} else if (TextUtils.isEmpty(password)) {
			showToast(getString(R.string.password_not_null));
		} else if (TextUtils.isEmpty(captcha)) {
			showToast(getString(R.string.input_identify));
		} else {
			// mGuid pairs the typed captcha with the image it was read from.
			AccountsManager.getInstance(this).sendExternalLogin2Request(account, password,
					FusionCode.VERSION_TYPE, captcha, mGuid, 0, mHandler);
		}
	}

	private void startThirdParty(BaseLogin login) {
		// The login is stored before it starts, so onResume and onActivityResult can forward to it
		// even if it leaves this screen at once.
		mThirdPartyLogin = login;
		login.startLogin();
	}

	private void startPhoneScreen(int type) {
		Intent intent = new Intent(this, LoginMobileRegActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	/**
	 * 第三方帐号取得用户信息后，到后台登录；未绑定的帐号先绑定手机
	 */
	private void loginByThirdParty() {
		// Reads the static mThirdPartyLogin, the login whose user information just arrived.
		new ExternalLogin4(FusionCode.VERSION_TYPE, mThirdPartyLogin).sendJsonRequest(
				new IDataHttpListener() {
					@Override
					public void onReceiveHeaders(Header[] headers) {
					}

					@Override
					public void onReceiveData(Object obj) {
						ExternalLoginResponse resp = (ExternalLoginResponse) obj;
						// 000000 finishes with RESULT_OK, 1000044 opens phone binding, and any
						// other code shows resultDesc through the failure case.
						if ("000000".equals(resp.resultCode)) {
							mHandler.sendEmptyMessage(EXTERNAL_LOGIN_SUCCESS);
						} else if ("1000044".equals(resp.resultCode)) {
							mHandler.sendEmptyMessage(EXTERNAL_LOGIN_UNBOUND);
						} else {
							mHandler.sendMessage(mHandler.obtainMessage(EXTERNAL_LOGIN_FAIL,
									resp.resultDesc));
						}
					}

					@Override
					public void onReceiveStream(InputStream is) {
					}

					@Override
					public void onReceiveError(int errCode, String stateMsg) {
						// Transport errors and a missing network both take the failure case, which
						// shows stateMsg or the fallback text and then refreshes the captcha.
						mHandler.sendMessage(mHandler.obtainMessage(EXTERNAL_LOGIN_FAIL, stateMsg));
					}

					@Override
					public void onNetNotConnected(int errCode, String stateMsg) {
						mHandler.sendMessage(mHandler.obtainMessage(EXTERNAL_LOGIN_FAIL, stateMsg));
					}
				});
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
