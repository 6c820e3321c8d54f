/*
 * Handles the SMS-code step for the flow chosen by the int extra "type" (0 bind, 1 register, 2
 * forgotten password), using the number stored in LoginMobileRegActivity.Phone_Num. Tapping the
 * code label sends an SMS request through RegisterManager along with mHandler. mHandler's cases
 * then either start a 30-second countdown, run by a Timer that posts back to the same handler, or
 * re-enable the label. Submit validates the passwords and code, then sends the bind request at
 * once for type 0. For types 1 and 2 it first submits the code and sends the register or password
 * request only when mHandler gets the verification message, and a success message shows a toast
 * and closes the screen.
 */
package dlxx.framework.Acticity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dlxx.framework.R;
import dlxx.framework.suger.manager.Login.AccountsManager;
import dlxx.framework.suger.manager.Login.RegisterManager;
import dlxx.framework.suger.util.FusionCode;
import dlxx.framework.suger.util.SQLiteUtils;
import dlxx.framework.suger.util.Util;

import java.util.Timer;
import java.util.TimerTask;

public class LoginMobileSmsActivity extends  Activity implements View.OnClickListener{
	
	private static final String TAG = "LoginActivity";

	private static final int PWD_LENGTH = 20;

	private static final int REFREASH_SMS_GET_TIME = 0x11110011;			/* 倒计时刷新 */
	private static final int REFREASH_SMS_TIME_END = 0x11110012;			
	private static final int SMS_WAIT_TIME = 30;			/* 短信验证码获取时间，单位秒 */
	/**
	 * Static, so the remaining count is shared by all instances and outlives this activity;
	 * onDestroy cancels the timer without resetting it, so the next countdown starts from whatever
	 * value was left.
	 */
	private static int smsGetTime = SMS_WAIT_TIME;
	private TextView identifyImage;//验证码图片
	private EditText internalIdentify;//验证码
	private EditText internalUserpwd;//密码
	private EditText internalUserpwd2;
	private Button btn_internal_submit;//确定按钮
    private Timer smsTimer;							/* 短信验证码发送间隔时间计时器 */
    private TimerTask smsTimerTask;
	private TextView tvPhoneNumber;
	private ProgressDialog m_pDialog = null;

	private Button btn_mobile_reg;

	private Timer timer = new Timer();
	private int type;
	private String unit_id;
	private RegisterManager registerManager;
	
	private RelativeLayout rl_internal_login_pwd;
	private RelativeLayout rl_internal_login_pwd2;
	
	private ImageView close_btn;
	private Context context;
	private AccountsManager accountsManager;
	
	@Override
	protected void onDestroy() {
		if(m_pDialog!=null)
		{
			m_pDialog.dismiss();
			m_pDialog = null;
		}
		// cleanSendTimerTask stops the countdown so no further ticks are posted to mHandler once
		// the screen is gone.
		timer.cancel();
		cleanSendTimerTask();
		
		super.onDestroy();
	}
	
	public synchronized void showLoadingDialog(String pDialogStr) {
		m_pDialog.setIndeterminate(false);
		m_pDialog.setCancelable(false);
		m_pDialog.setMessage(pDialogStr);
		m_pDialog.show();
	}

	public synchronized void dismissLoadingDialog() {
		if (m_pDialog != null) {
			m_pDialog.hide();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		unit_id = getIntent().getStringExtra("unit_id");
		// A missing extra defaults to 0, the bind flow, which hides both password rows below and
		// sends no password.
		type = getIntent().getIntExtra("type", 0);
		context = LoginMobileSmsActivity.this;
		ActionBar localActionBar = getActionBar();
		if(localActionBar!=null)localActionBar.hide();
		
		Log.e(TAG, "onCreate() +++");
		
		m_pDialog = new ProgressDialog(this);
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		// Every SMS and submit call goes through this instance, always paired with mHandler for
		// the reply.
		registerManager = RegisterManager.getInstance(this);
		
		setContentView(R.layout.login_mobile_sms_activity);
		
		WindowManager m = getWindowManager();
	    Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
	    android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
	    p.width = (int) (d.getWidth() * 0.9);    //宽度设置为屏幕的0.9
	    getWindow().setAttributes(p);
	    
	    close_btn = (ImageView) findViewById(R.id.close_btn);
	    
	    close_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginMobileSmsActivity.this.finish();
				
			}
		});
	    
	    rl_internal_login_pwd = (RelativeLayout) findViewById(R.id.rl_internal_login_pwd);
	    rl_internal_login_pwd2 = (RelativeLayout) findViewById(R.id.rl_internal_login_pwd2);
		internalUserpwd = (EditText) findViewById(R.id.et_internal_login_pwd);
		internalUserpwd2 = (EditText) findViewById(R.id.et_internal_login_pwd2);
		internalIdentify = (EditText) findViewById(R.id.et_internal_login_identifycode);
		addEditWatcher(internalUserpwd);
		addEditWatcher(internalUserpwd2);
		identifyImage = (TextView) findViewById(R.id.img_internal_login_identify);
		identifyImage.setOnClickListener(this);
		
		btn_internal_submit = (Button) findViewById(R.id.btn_internal_submit);
		btn_internal_submit.setOnClickListener(this);
		
		
		tvPhoneNumber = (TextView) findViewById(R.id.tvPhoneNumber);
		tvPhoneNumber.setVisibility(View.GONE);
		
		btn_mobile_reg = (Button) findViewById(R.id.btn_mobile_reg);
		btn_mobile_reg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginMobileSmsActivity.this, LoginActivity.class);
				LoginMobileSmsActivity.this.startActivity(intent);
				LoginMobileSmsActivity.this.finish();				
			}
		});
		
		if (type == 0) {
			rl_internal_login_pwd.setVisibility(View.GONE);
			rl_internal_login_pwd2.setVisibility(View.GONE);
		}
	}
	
	private void addEditWatcher(EditText pwdEdit){
		pwdEdit.addTextChangedListener(new TextWatcher() {
			
			private int selectionStart;
			private CharSequence temp;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = pwdEdit.getSelectionStart();
				// Same truncation as the number field: 25 characters are cut to 20, the re-entrant
				// setText call sees 20 and stops, and the cursor is clamped. The isEmpty test also
				// covers temp still being null.
				if(!TextUtils.isEmpty(temp) && temp.length() > PWD_LENGTH) {
					s.delete(PWD_LENGTH, s.length());
					int tempSelection = selectionStart;
					pwdEdit.setText(s);
					// 光标不能超出截断后的文本长度
					pwdEdit.setSelection(Math.min(tempSelection, pwdEdit.length()));
					Toast.makeText(LoginMobileSmsActivity.this, "密码最多20个字符", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	

	//启动验证码倒计时
	private void smsTimerTask() {
		 if(smsTimer == null) {
	            smsTimer = new Timer();
	     }
	     // The task runs on the Timer thread, so it only posts messages, and the handler updates
	     // the label and decrements on the main thread. Trace with 30: ticks at 1 s to 30 s show
	     // 30 down to 1, and the handler lowers the count to 0. The tick at 31 s then resets it to
	     // 30, cancels the timer from inside its own task and posts the end message.
	     smsTimerTask = new TimerTask() {
	            @Override
	            public void run() {
				
					if (smsGetTime > 0) {
						// 计时大于0时刷新倒计时
						mHandler.sendEmptyMessage(REFREASH_SMS_GET_TIME);

					} else {
						smsGetTime = SMS_WAIT_TIME;
						cleanSendTimerTask();
						mHandler.sendEmptyMessage(REFREASH_SMS_TIME_END);
					}
	            }};
	        // The first tick comes after one second, then one every second.
	        smsTimer.schedule(smsTimerTask, 1000, 1000); 
	}
	
	 /**
	  * Runs from inside the timer's own task when the count hits zero, and at onDestroy. The timer is then
	  * discarded, so the next countdown builds a new one.
	  */
	 private void cleanSendTimerTask() {
	        if(smsTimerTask != null){
	        	smsTimerTask.cancel();
	        	smsTimerTask = null;
	        }
	        if(smsTimer != null) {
	        	smsTimer.cancel();
	        	smsTimer.purge();
	        	smsTimer = null;
	        }
	    }
	 
	/**
	 * 设置验证码背景
	 */
	private void setLoginIdentifyBg(Drawable background) {
		// setBackground exists from API 16 on; older releases only offer setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16) {
			identifyImage.setBackground(background);
		} else {
			identifyImage.setBackgroundDrawable(background);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_internal_login_identify://验证码
			// The label acts as the send button; it is made unclickable once a request starts and
			// clickable again on the end or failure messages. Only types 0 to 2 send anything.
			switch (type) {
			case 0:
				sendBindSmsCode();
				break;
			case 1:
				sendRegSmsCode();
				break;
			case 2:
				sendForgetSmsCode();
				break;
			}
			
			break;

		case R.id.btn_internal_submit://确定按钮
					/* 密码、验证码都不为空才进行 提交操作 */
				showLoadingDialog(getResources().getString(R.string.lodining));
				String pwmm = null;
				String pwmm2;
				String checkCode = internalIdentify.getText().toString().trim();
				// Only the register and password flows check fields; for type 0 pwmm stays null
				// and checkCode is sent unchecked.
				if (type != 0) {
					pwmm = internalUserpwd.getText().toString().trim();
					pwmm2 = internalUserpwd2.getText().toString().trim();
					// Equality is checked before emptiness, so two empty fields pass here and are
					// caught by the next check.
					if (!pwmm.equals(pwmm2)) {
						dismissLoadingDialog();
						Toast.makeText(LoginMobileSmsActivity.this, "您两次输入的密码不一致!", Toast.LENGTH_SHORT).show();
						break;
					}
					Log.e(TAG, "checkCode=" + checkCode);
					
					if (pwmm.equals("") || pwmm == null) {
						dismissLoadingDialog();
						internalUserpwd.setText("");
						internalUserpwd.requestFocus();
						
						Toast.makeText(LoginMobileSmsActivity.this, R.string.password_not_null,
								Toast.LENGTH_SHORT).show();
						break;
					}else if (checkCode.equals("") || checkCode == null) {
						dismissLoadingDialog();
						internalIdentify.setText("");
						internalIdentify.requestFocus();
						
						Toast.makeText(LoginMobileSmsActivity.this, R.string.input_identify,
								Toast.LENGTH_SHORT).show();
						break;
					}	
				}
			SQLiteUtils.getLastLoginAccounts();
			
				// Bind sends the final request at once with the third-party login's type and union
				// id; types 1 and 2 only submit the code and wait for message 65553 to send the
				// rest.
				if (type == 0) {
					registerManager
					.sendPhoneRegisterRequest(
							LoginMobileRegActivity.Phone_Num, pwmm,
							checkCode,
							LoginActivity.mThirdPartyLogin.mLoginType + "",
							LoginActivity.mThirdPartyLogin.mUnionId, mHandler,
							0, FusionCode.VERSION_TYPE + "");
				}else if (type == 2) {
					registerManager.sendSubmitSmsCodeRequest(
							LoginMobileRegActivity.Phone_Num, checkCode, mHandler);
				}else if (type == 1) {
					registerManager.sendSubmitSmsCodeRequest(
							LoginMobileRegActivity.Phone_Num, checkCode, mHandler);
				}
			break;

		default:
			break;
		}

	}

	private void sendForgetSmsCode() {
		// With no stored number nothing is sent, and the label keeps its text and stays clickable.
		if (!TextUtils.isEmpty(LoginMobileRegActivity.Phone_Num)) {
			tvPhoneNumber.setVisibility(View.GONE);
			registerManager.sendSmsRequest(LoginMobileRegActivity.Phone_Num, 0, "",
					mHandler, type);
			// Disabled until mHandler gets a sent or failure message, so repeated taps cannot
			// queue more requests meanwhile.
			identifyImage.setText("发送中...");
			identifyImage.setClickable(false);

			showLoadingDialog("请稍候...");
		}
	}
	
	private void sendBindSmsCode() {
		// Differs from the other two senders only in passing the third-party login type and
		// unit_id instead of 0 and an empty string.
		if (!TextUtils.isEmpty(LoginMobileRegActivity.Phone_Num)) {
			tvPhoneNumber.setVisibility(View.GONE);
			registerManager.sendSmsRequest(LoginMobileRegActivity.Phone_Num,
					LoginActivity.mThirdPartyLogin.mLoginType, unit_id, mHandler, type);
			identifyImage.setText("发送中...");
			identifyImage.setClickable(false);

			showLoadingDialog("请稍候...");
		}
	}

	private void sendRegSmsCode() {
		if (!TextUtils.isEmpty(LoginMobileRegActivity.Phone_Num)) {
			tvPhoneNumber.setVisibility(View.GONE);
			registerManager.sendSmsRequest(LoginMobileRegActivity.Phone_Num, 0, "",
					mHandler, type);
			identifyImage.setText("发送中...");
			identifyImage.setClickable(false);

			showLoadingDialog("请稍候...");
		}
	}

	private void showErrorToast()
	{		
		if (Util.isNetWorkOK(this)) {
			Toast.makeText(this, getResources().getString(R.string.conect_service_fail), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 消息队列(主线程)
	 */
	protected Handler mHandler = new Handler() {
		String resultMsg = "";

		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case REFREASH_SMS_GET_TIME:
				// Shows the value before decrementing, so the first tick reads 30秒 and the last
				// reads 1秒.
				identifyImage.setText(smsGetTime + "秒");
				identifyImage.setClickable(false);
				smsGetTime--;
				break;
				
			case REFREASH_SMS_TIME_END:
				Log.e(TAG, "smsGetTime = " + smsGetTime);

				identifyImage.setText(R.string.account_itentify_get);
				identifyImage.setClickable(true);
				break;
			
			case 65541: // 验证码已发送
				dismissLoadingDialog();
				tvPhoneNumber.setVisibility(View.VISIBLE);
				tvPhoneNumber.setText("已向手机" + LoginMobileRegActivity.Phone_Num + "发送验证码,请查收!");
				Log.e(TAG, "handleMessage() GET_SMS_CODE_SUCCESS");
				// The countdown starts only after the send is confirmed, and the label stays
				// unclickable until the end message arrives.
				smsTimerTask();
				break;
			case 65542:
				dismissLoadingDialog();
				identifyImage.setClickable(true);
				identifyImage.setText("点击发送验证码");

				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 65543: // 提交成功
				dismissLoadingDialog();
				// Only type 0 broadcasts reload_webview; every type then finishes with the exit
				// animation.
				switch (type) {
				case 1:
					Toast.makeText(context, "注册帐号成功", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(context, "修改密码成功", Toast.LENGTH_SHORT).show();
					break;
				case 0:
					Toast.makeText(context, "绑定手机号成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setAction("reload_webview");
					LoginMobileSmsActivity.this.sendBroadcast(intent);
					break;

				default:
					break;
				}

				LoginMobileSmsActivity.this.finish();
				overridePendingTransition(0, R.anim.login_activity_out);
				break;
			case 65552:
				dismissLoadingDialog();
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 65544:
				dismissLoadingDialog();
				identifyImage.setClickable(true);
				identifyImage.setText("点击发送验证码");

				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
		case 65553: // 验证码校验通过，提交注册或修改密码
			// The fields are read again when the reply arrives. The password is trimmed here, as
			// the pre-submit check compared trimmed values.
			String pwmm = internalUserpwd.getText().toString().trim();
			String checkCode = internalIdentify.getText().toString().trim();
			// Only types 2 and 1 send anything here, each passing its own type as the mode
			// argument; type 0 is ignored.
			if (type == 2) {
				Log.e("cooker","------"+LoginMobileRegActivity.Phone_Num);
				registerManager.sendPhoneRegisterRequest(
						LoginMobileRegActivity.Phone_Num, pwmm, checkCode, "0", "",
						mHandler, 2, FusionCode.VERSION_TYPE + "");
			}else if (type == 1) {
				registerManager.sendPhoneRegisterRequest(
						LoginMobileRegActivity.Phone_Num, pwmm, checkCode, "0", "",
						mHandler, 1, FusionCode.VERSION_TYPE + "");
			}
				break;
			default:
				break;

			}
		}
	};

}
