/*
 * Shows a dialog-width screen that collects a mobile number for one of three flows chosen by the
 * int extra "type" (0 bind, 1 register, 2 forgotten password, per the case labels). A text watcher
 * caps the field at NAME_LENGTH characters. The acquire button validates the number with
 * checkPhone and checks the network. It then stores the number in the static Phone_Num, opens
 * LoginMobileSmsActivity with the same type and unit_id, and finishes this screen.
 * LoginMobileSmsActivity reads Phone_Num directly, so the field has to be set before that start,
 * and the login button instead returns to LoginActivity.
 */
package dlxx.framework.Acticity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.Toast;

import dlxx.framework.R;
import dlxx.framework.suger.mode.BaseLogin;
import dlxx.framework.suger.util.FusionField;
import dlxx.framework.suger.util.Util;

import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginMobileRegActivity extends Activity implements View.OnClickListener{
	
	private static final String TAG = "LoginActivity";

	private static final int NAME_LENGTH = 20;
	
	/**
	 * Shared with LoginMobileSmsActivity, which reads it for every SMS and submit request; it
	 * holds the trimmed number from the last successful validation and is not cleared here.
	 */
	public static String Phone_Num;
    /* 第3方登录控制类 */
    public static BaseLogin mThirdPartyLogin = null;
	
	private ProgressDialog m_pDialog = null;

	private Timer timer = new Timer();
	
	private EditText etPhone;
	private Button btn_sms_acquire;
	private RelativeLayout relayout;
	private int type;
	private String unit_id;
	private String login_type;
	
	private ImageView close_btn;
	private Button btn_login;

	@Override
	protected void onDestroy() {
		if(m_pDialog!=null)
		{
			m_pDialog.dismiss();
			m_pDialog = null;
		}
		timer.cancel();
		
		super.onDestroy();
	}
	
	public synchronized void showLoadingDialog(String pDialogStr) {
		m_pDialog.setIndeterminate(false);
		m_pDialog.setCancelable(false);
		m_pDialog.setMessage(pDialogStr);
		m_pDialog.show();
	}

	/**
	 * Hides rather than dismisses, so the same dialog can be shown again later; the real dismiss
	 * happens in onDestroy.
	 */
	public synchronized void dismissLoadingDialog() {
		if (m_pDialog != null) {
			m_pDialog.hide();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Lifecycle and result callbacks are forwarded to the third-party login object held by
		// LoginActivity, and only when one exists.
		if(LoginActivity.mThirdPartyLogin!=null)
		{
			LoginActivity.mThirdPartyLogin.onResume();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(LoginActivity.mThirdPartyLogin!=null)
		{
			LoginActivity.mThirdPartyLogin.onActivityResult(requestCode, resultCode, data);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing extra defaults to 1, the register flow, which is the only type that shows
		// relayout; unit_id may be null and is only passed on to the next screen.
		type = getIntent().getIntExtra("type", 1);
		unit_id = getIntent().getStringExtra("unit_id");
		
		ActionBar localActionBar = getActionBar();
		if(localActionBar!=null)localActionBar.hide();
		
		Log.e(TAG, "onCreate() +++");
		
		// showLoadingDialog assumes this dialog exists; dismissLoadingDialog skips it once
		// onDestroy has nulled it.
		m_pDialog = new ProgressDialog(this);
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		setContentView(R.layout.login_mobile_reg_activity);
		WindowManager m = getWindowManager();
	    Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
	    android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
	    // Example: a display 1080 pixels wide gives a window 972 pixels wide; the height keeps
	    // whatever the window attributes already had.
	    p.width = (int) (d.getWidth() * 0.9);    //宽度设置为屏幕的0.9
	    getWindow().setAttributes(p);    
	    relayout = (RelativeLayout) findViewById(R.id.relayout);
	    
	    close_btn = (ImageView) findViewById(R.id.close_btn);
	    btn_login = (Button) findViewById(R.id.btn_login);
	    btn_login.setOnClickListener(this);
	    
	    close_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginMobileRegActivity.this.finish();
				
			}
		});
	    
	    etPhone = (EditText) findViewById(R.id.et_phone);
	    addEditWatcher();

	    btn_sms_acquire = (Button) findViewById(R.id.btn_sms_acquire);
	    btn_sms_acquire.setOnClickListener(this);
	    
	    changetype();
	}
	
	/**
	 * Only type 1 shows relayout; types 0 and 2 hide it, and any other value leaves its visibility
	 * as the layout set it.
	 */
	private void changetype(){
		switch (type) {
		case 0://绑定手机号
			relayout.setVisibility(View.GONE);
			break;
		case 1://注册帐号
			relayout.setVisibility(View.VISIBLE);
			break;
		case 2://忘记密码
			relayout.setVisibility(View.GONE);
			break;
		}
	}
	
	private void addEditWatcher(){
		
		etPhone.addTextChangedListener(new TextWatcher() {
			
			private int selectionEnd;
			private int selectionStart;
			String temp;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s.toString();				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			    selectionStart = etPhone.getSelectionStart();
				selectionEnd = etPhone.getSelectionEnd();
		        // temp is set in onTextChanged, which runs before this callback, so it is filled
		        // here. Pasting 25 characters deletes positions 20 to 25, and setText fires the
		        // watcher again, but temp is then 20 long so it stops. A cursor at 25 is clamped
		        // to 20.
		        if (temp.length() > NAME_LENGTH) {
		            s.delete(NAME_LENGTH, s.length());
		            int tempSelection = selectionStart;
		            etPhone.setText(s);
		            // 光标不能超出截断后的文本长度
		            etPhone.setSelection(Math.min(tempSelection, etPhone.length()));
		            Toast.makeText(LoginMobileRegActivity.this, "登录名最多20个字符", Toast.LENGTH_SHORT).show();
		        }
			}
		});
	}
	
	/**
	 * 手机号码验证
	 */
	public boolean checkPhone(String strPhone) {
		  // Accepts exactly 11 digits whose first two are 1 followed by 1 to 9, never 10. For
		  // example "13000000000" matches, while "10000000000" and any 12-digit string fail,
		  // because matches() needs the whole input to fit.
		  String strPattern = "^(13|15|18|11|12|14|16|17|19)\\d{9}$";
		  
		  Pattern p = Pattern.compile(strPattern); 
	      Matcher m = p.matcher(strPhone); 
	      return m.matches();
	 }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_sms_acquire: //获取手机验证码按钮
				if(1==type) {
						
				} 
				// Trimmed before both the empty check and storage, so spaces around the number
				// never reach Phone_Num; a blank entry is cleared so no whitespace is left in the
				// field.
				String et_phone = etPhone.getText().toString().trim();
				if (TextUtils.isEmpty(et_phone)) {	//没有输入手机号
					etPhone.setText("");					
					etPhone.requestFocus();
					
					Toast.makeText(LoginMobileRegActivity.this, getResources().getString(R.string.register_input_mobile),
							Toast.LENGTH_SHORT).show();
				} else if (!checkPhone(et_phone)) {//手机号码格式错误
					etPhone.requestFocus();
					
					Toast.makeText(LoginMobileRegActivity.this, getResources().getString(R.string.register_mobile_style_error),
							Toast.LENGTH_SHORT).show();				
				} else {
					// This check uses the application context from FusionField; on failure
					// showErrorToast checks again and picks its message from that second result.
					if(Util.isNetWorkOK(FusionField.mAppContext))
					{
						Intent intent = new Intent(LoginMobileRegActivity.this, LoginMobileSmsActivity.class);
						// Must be assigned before startActivity, since the next screen takes the
						// number from this static field rather than from the intent.
						Phone_Num = et_phone;
						intent.putExtra("type", type);
						intent.putExtra("unit_id", unit_id);
						Log.d("cooker","------sss-"+login_type);
						startActivity(intent);
						// Finishing here keeps this screen off the back stack, so closing the SMS
						// screen does not return to it.
						this.finish();
						
					}else{
						showErrorToast();
					}
				}
				break; 
				
			case R.id.btn_login: //登入按钮
				Intent intent = new Intent(LoginMobileRegActivity.this, LoginActivity.class);
				startActivity(intent);
				this.finish();
				break; 

			default:
				break;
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
	
}
