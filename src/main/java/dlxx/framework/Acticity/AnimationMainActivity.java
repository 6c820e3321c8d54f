/*
 * Hosts the app's main Cordova web view, adds a title bar and a slide-in context menu, and turns
 * broadcasts, XMPP messages and the back key into web view actions. onCreate loads the start page,
 * registers receivers through initdata, starts an update check and builds the menu, and onDestroy
 * unregisters those receivers. The start page is index.html under the configured html_address when
 * that file exists, otherwise the page bundled in assets, and the reload receiver repeats the same
 * rule. Each menu entry carries a method string that onMenuItemClick either maps to a navigation
 * action or sends to the page as JavaScript. mHandler and mPressBack together give the
 * press-back-twice-to-exit timeout.
 */
package dlxx.framework.Acticity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yalantis.contextmenu.lib.ContextMenuDialogFragment;
import com.yalantis.contextmenu.lib.MenuObject;
import com.yalantis.contextmenu.lib.MenuParams;
import com.yalantis.contextmenu.lib.interfaces.OnMenuItemClickListener;
import com.yalantis.contextmenu.lib.interfaces.OnMenuItemLongClickListener;

import dlxx.framework.Application;
import dlxx.framework.R;
import dlxx.framework.suger.http.connection.xmpp.XmppResponse;
import dlxx.framework.suger.http.connection.xmpp.model.XmppEvent;
import dlxx.framework.suger.http.connection.xmpp.model.XmppResponseCode;
import dlxx.framework.suger.manager.DownloadCallback;
import dlxx.framework.suger.mode.ConfigModel;
import dlxx.framework.suger.ui.CordovaPopupWindowView;
import dlxx.framework.suger.util.FusionField;
import dlxx.framework.suger.util.Logger;
import dlxx.framework.suger.util.SQLiteUtils;
import dlxx.framework.suger.util.UIFusionCode;
import dlxx.framework.suger.util.XmppUtil;
import dlxx.xmpp.IXmppEventListener;
import dlxx.xmpp.IXmppMessageListener;
import dlxx.xmpp.MessageModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.LOG;

public class AnimationMainActivity extends CordovaActivity implements OnMenuItemClickListener, OnMenuItemLongClickListener,View.OnClickListener{
	/**
	 * 消息机制 更新
	 */
	static final int XMPP_MESSAGE = 1;
	/**
	 * 再按退出
	 */
	static final int EDITMODE_BACK_STATUS=0x2329;
	protected RelativeLayout mtitle;
	protected TextView title_text;
	private RelativeLayout mRelativeLayout;
	private Context mcontext;
	/**
	 * True between the first back press and the delayed EDITMODE_BACK_STATUS message; a back press
	 * while it is true exits the app.
	 */
	Boolean mPressBack = false;
	private FragmentManager fragmentManager;
	private CordovaPopupWindowView cppv;
	private ContextMenuDialogFragment mMenuDialogFragment;
	private ArrayList<String> DialogButtons;
	/**
	 * Shared list of menu entries: getMenuObjects refills it in place and onMenuItemClick indexes
	 * it by position, so both always see the same order.
	 */
	List<MenuObject> menuObjects = new ArrayList<MenuObject>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	mcontext = this;
        super.onCreate(savedInstanceState);
        super.init();
        // title_text is assigned only in getAddView, so that method must have run by this point or
        // the engine receives a null title view.
        appView.getEngine().setTitleView(title_text);
        ConfigModel configModel = SQLiteUtils.getConfig();
		String filepath = configModel.html_address;
		File mfile = new File(filepath+"index.html");

        if (mfile.exists() ) {
        	String strPath = "file://"+filepath+"index.html";
            super.loadUrl(strPath);
        }else
        	super.loadUrl("file:///android_asset/news_0603/index.html");
        initdata();
        CheckUpdate();

        fragmentManager = getSupportFragmentManager();
        // initMenuFragment reads appView's URL to choose the title bar colours, so it runs after
        // the start page has been requested.
        initMenuFragment();
    }
    @Override
    public Object onMessage(String id, Object data) {
    	return super.onMessage(id, data);
    	
    }

	protected IXmppEventListener mIXmppEventListener = new IXmppEventListener.Stub(){

		@Override
		public void onEvent(int iEvent, int iResCode) throws RemoteException {
			XmppResponse xp = new XmppResponse();
			xp.setEvent(XmppEvent.values()[iEvent]);
			xp.setResponseCode(XmppResponseCode.values()[iResCode]);
			Log.e(TAG,"onEvent() getEvent()="+xp.getEvent()+",getResponseCode()="+xp.getResponseCode());
		}

	};
	protected IXmppMessageListener mIXmppMsgListener = new IXmppMessageListener.Stub(){

		@Override
		public void onMsg(final MessageModel msg) {
			
			// Remote callbacks arrive on a binder thread, so the toast is posted to the UI thread.
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					String strMessage = "应用包名:"+getPackageName()+"\r\n标题:"+msg.msg_title+"\r\n内容:"+msg.msg_body;
					Log.e(TAG,"onMsg() msg="+strMessage);
					Toast.makeText(AnimationMainActivity.this,strMessage,Toast.LENGTH_SHORT).show();
				}
			});

		}

	};
	/*
	 * XMPP服务连接后注册消息监听
	 */
	private final BroadcastReceiver mXmppConnectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG,"mXmppConnectionReceiver.onReceive() +++");
			// Adds the message listener once the service announces it is connected; initdata
			// covers the case where it was already connected.
			XmppUtil.addXmppListener(AnimationMainActivity.this, mIXmppMsgListener, null, XMPP_MESSAGE);
		}
	};
	public void initdata()
	{
		this.registerReloadReceiver();
		this.registerShowReceiver();
		this.registerAppMenuReceiver();
		IntentFilter filterXmpp = new IntentFilter();
		filterXmpp.addAction("BROADCAST_XMPP_SERVICE_CONNECTED");
		this.registerReceiver(mXmppConnectionReceiver, filterXmpp);
		// Locking on Application.connection keeps the iservice check and the listener registration
		// together; if iservice is still null, the receiver registered just above adds the
		// listener when BROADCAST_XMPP_SERVICE_CONNECTED arrives.
		synchronized (Application.connection) {
			if (XmppUtil.iservice != null) {
				XmppUtil.addXmppListener(this, mIXmppMsgListener, null, XMPP_MESSAGE);
			}
		}
	}
	/**
	 * 按两次返回键确定退出
	 */
	public void showQuitToast(){
		Toast.makeText(this, "再按返回键退出应用",  Toast.LENGTH_LONG).show();
		// The delayed EDITMODE_BACK_STATUS message clears mPressBack after 3 * 1000 = 3000 ms, so
		// a second back press counts only within that window.
		mHandler.sendMessageDelayed(Message.obtain(mHandler, EDITMODE_BACK_STATUS), 3 * 1000);
		mPressBack = true;
	}
	private void testBaseUtil() {
	}

    public Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch(msg.what){
			case XMPP_MESSAGE:
				Toast.makeText(AnimationMainActivity.this, 
						(String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case EDITMODE_BACK_STATUS:
				// 取消退出状态
				mPressBack = false;
				break;
			// CheckUpdate hands this handler to checkApkUpdate; this case shows the update dialog
			// when UPDATE_DIALOG_SHOW arrives.
			case UIFusionCode.Setting.UPDATE_DIALOG_SHOW:
				// install
				DownloadCallback.getInstance(AnimationMainActivity.this).showNeedupdateDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_activity_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int item_id = item.getItemId();
		switch (item_id) {
		case R.id.login:
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.about:
			Intent intent1 = new Intent();
			intent1.setClass(this, AboutActivity.class);
			startActivity(intent1);
			break;
		case R.id.exit:
			finish();
			// Passing 0 for both animations removes the closing transition.
			overridePendingTransition(0, 0);
			break;
		default:
			break;
		}

		return true;
	}

	private void CheckUpdate() {
		DownloadCallback.getInstance(this).checkApkUpdate(mHandler) ;
	}

    /**
     * Called when the activity is to be shut down.
     * Receivers are unregistered and the XMPP listener is removed.
     */
    @Override
    public void onDestroy() {
        LOG.d(TAG, "CordovaActivity.onDestroy()");
        super.onDestroy();        
        // These are the receivers registered in initdata; the XMPP listener is removed only while
        // the service is bound.
        unregisterReceiver (monReloadReceiver);
        unregisterReceiver (mAppMenuReceiver);
        unregisterReceiver(mXmppConnectionReceiver);
		if (XmppUtil.iservice != null) {
			XmppUtil.removeXmppListener(this);
		}
    }
	BroadcastReceiver monReloadReceiver = new BroadcastReceiver() {		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads the start page with the same file-or-asset rule as onCreate, so a newly
			// downloaded index.html is picked up.
			if("dlxx.framework.permission.RELOAD".equals(intent.getAction())){
		        Toast.makeText(AnimationMainActivity.this, "界面已加载更新", Toast.LENGTH_SHORT).show();
		        ConfigModel configModel = SQLiteUtils.getConfig();
				String filepath = configModel.html_address;
				File mfile = new File(filepath+"index.html");

		        if (mfile.exists() ) {
		        	final String strPath = "file://"+filepath+"index.html";
		            AnimationMainActivity.this.loadUrl(strPath);
		        }else{
		        	final String strPath = "file:///android_asset/news_0603/index.html";
		            AnimationMainActivity.this.loadUrl(strPath);
		        }
			}else if("reload_webview".equals(intent.getAction() )){
				if( appView!=null ){
					// Reloads whatever URL the engine currently shows.
					AnimationMainActivity.super.loadUrl(appView.getEngine().getUrl());
				}
			}
			else if("reload_webview_loginout".equals(intent.getAction() )){			
				ConfigModel configModel = SQLiteUtils.getConfig();
				String filepath = configModel.html_address;
				File mfile = new File(filepath+"index.html");
		        if (mfile.exists() ) {
		        	final String strPath = "file://"+filepath+"index.html";
		            AnimationMainActivity.this.loadUrl(strPath);
		        }else{
		        	final String strPath = "file:///android_asset/news_0603/index.html";
		            AnimationMainActivity.this.loadUrl(strPath);
		        }	
				// After reloading the start page, runs the page's LoginOut() function.
				appView.getEngine().getCordovaWebView().sendJavascript("LoginOut()");
			}
		}
	};
	/*
	 * 处理菜单刷新和退出应用
	 */
	BroadcastReceiver  mAppMenuReceiver  = new BroadcastReceiver() {		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Rebuilds the menu dialog from the current FusionField values and reapplies the title
			// bar colours for the current URL.
			if ( UIFusionCode.Action.BROADCAST_APP_MENU.equals( action ) ){
				initMenuFragment();
			}else if(UIFusionCode.Action.BROADCAST_APP_EXIT.equals( action ) ){
				// Exits the same way as the back key: StartActivity is brought to the top with
				// isFinish set to true.
				Intent mintent = new Intent(AnimationMainActivity.this,
						StartActivity.class);
				mintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mintent.putExtra("isFinish", true);
				startActivity(mintent);
			}
		}
	};
	private void registerReloadReceiver(){
		IntentFilter mintentfilter = new IntentFilter();
		mintentfilter.addAction("dlxx.framework.permission.RELOAD");  
		mintentfilter.addAction("reload_webview");
		mintentfilter.addAction("reload_webview_loginout");
		this.registerReceiver(monReloadReceiver, mintentfilter);
	}
	private void registerAppMenuReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(UIFusionCode.Action.BROADCAST_APP_MENU);
		intentFilter.addAction(UIFusionCode.Action.BROADCAST_APP_EXIT);
		this.registerReceiver(mAppMenuReceiver, intentFilter);
	}
	private void registerShowReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(UIFusionCode.Action.BROADCAST_APP_SET_MENU);
		this.registerReceiver(mAppMenuReceiver, intentFilter);
	}
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only ACTION_UP of the back key is handled and consumed by returning true; ACTION_DOWN
        // still reaches the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (appView.canGoBack()) {
                    // Pages whose URL contains home, attention or video are treated as top level,
                    // so back exits there instead of walking the history; other pages step back
                    // one entry.
                    if( appView.getEngine().getUrl().contains("home")||appView.getEngine().getUrl().contains("attention")||appView.getEngine().getUrl().contains("video")){
                    	Intent intent = new Intent(AnimationMainActivity.this, StartActivity.class);  
    					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    					intent.putExtra("isFinish", true);
    					startActivity(intent); 
                    }else{
                    	appView.getEngine().goBack();
                    }
                }                			
			else {
				// With no history left, the first press shows the toast and sets mPressBack, and a
				// second press within three seconds exits.
				if (mPressBack) {					
					Intent intent = new Intent(AnimationMainActivity.this,StartActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("isFinish", true);
					startActivity(intent);							
				} else
					showQuitToast();
			}               
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    @SuppressWarnings("deprecation")
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (cppv != null && cppv.isShowing()) {
            cppv.dismiss();
            // 重置弹出框
        }
    }
	@Override
	protected List<View> getAddView() {
		ArrayList<View> mlist = new ArrayList<View>();
		RelativeLayout mtitle = (RelativeLayout)this.getLayoutInflater().inflate(R.layout.title_layout,null);
		Button mmore = (Button)mtitle.findViewById(R.id.more);
		mmore.setOnClickListener(this);
		Button mback = (Button)mtitle.findViewById(R.id.back);
		mback.setOnClickListener(this);
		title_text = (TextView)mtitle.findViewById(R.id.webview_title);
		mRelativeLayout = (RelativeLayout)mtitle.findViewById(R.id.mRelativeLayout);
		mlist.add(mtitle);		
		FrameLayout con = (FrameLayout) this.getLayoutInflater().inflate(R.layout.container,null);
		mlist.add(con);
		return  mlist;
	}
	/**
	 * 初始化菜单并设置标题栏颜色
	 */
	private void initMenuFragment() {
		// Each call builds a new dialog fragment from a freshly rebuilt menu list, with closing by
		// tapping outside turned off.
		MenuParams menuParams = new MenuParams();
		menuParams.setActionBarSize((int) getResources().getDimension(R.dimen.tool_bar_height));
		menuParams.setMenuObjects(getMenuObjects());
		menuParams.setClosableOutside(false);
		mMenuDialogFragment = ContextMenuDialogFragment.newInstance(menuParams);
		mMenuDialogFragment.setItemClickListener(this);
		mMenuDialogFragment.setItemLongClickListener(this);
		// A URL ending in index.html, such as the start page, gets a white bar with black text;
		// any other page gets the blue2 bar with white text.
		if( appView.getUrl().endsWith("index.html"))
		{
			mRelativeLayout.setBackgroundColor(mcontext.getResources().getColor(R.color.white));
			title_text.setTextColor(mcontext.getResources().getColor(android.R.color.black));
		}else{
			mRelativeLayout.setBackgroundColor(mcontext.getResources().getColor(R.color.blue2));
			title_text.setTextColor(mcontext.getResources().getColor(android.R.color.white));
		}		
	}

	
	/**
	 * Rebuilds menuObjects in place: five fixed entries (forward, back, exit, refresh, logout),
	 * one more when cordova_app_title1 is non-empty, then one per item of cordova_app_map.
	 */
	private List<MenuObject> getMenuObjects() {
		// You can use any [resource, bitmap, drawable, color] as image:
		// item.setResource(...)
		// item.setBitmap(...)
		// item.setDrawable(...)
		// item.setColor(...)
		// You can set image ScaleType:
		// item.setScaleType(ScaleType.FIT_XY)
		// You can use any [resource, drawable, color] as background:
		// item.setBgResource(...)
		// item.setBgDrawable(...)
		// item.setBgColor(...)
		// You can use any [color] as text color:
		// item.setTextColor(...)
		// You can set any [color] as divider color:
		// item.setDividerColor(...)
		menuObjects.clear();

		MenuObject forward = new MenuObject();
		forward.setResource(R.drawable.gofor);
		forward.setTitle("前进");
		forward.setMethed("goforward");
		forward.setBgColor(R.color.blue2);

		MenuObject back = new MenuObject("后退");
		back.setResource(R.drawable.goback);
		back.setMethed("goback");
		back.setBgColor(R.color.blue2);

		MenuObject exit = new MenuObject("退出");
		Bitmap b = BitmapFactory.decodeResource(getResources(),
				R.drawable.goout);
		exit.setBitmap(b);
		exit.setMethed("goout");
		exit.setBgColor(R.color.blue2);

		MenuObject refresh = new MenuObject("刷新");
		BitmapDrawable bd = new BitmapDrawable(getResources(), BitmapFactory
				.decodeResource(this.getResources(), R.drawable.refrash));
		refresh.setDrawable(bd);
		refresh.setMethed("fresh");
		refresh.setBgColor(R.color.blue2);

		MenuObject logout = new MenuObject("退出登录");
		logout.setResource(R.drawable.goout);
		logout.setMethed("logout");
		logout.setBgColor(R.color.blue2);

		menuObjects.add(forward);
		menuObjects.add(back);
		menuObjects.add(exit);
		menuObjects.add(refresh);
		menuObjects.add(logout);
		
		// equals is called on the field itself, so cordova_app_title1 must not be null here.
		if( !FusionField.cordova_app_title1.equals("")){
			MenuObject cordova_title1 = new MenuObject(FusionField.cordova_app_title1);
			cordova_title1.setResource(R.drawable.goout);
			cordova_title1.setMethed("cordova_app1");
			cordova_title1.setBgColor(R.color.blue2);
			menuObjects.add(cordova_title1);
		}

		if (FusionField.cordova_app_map.size() >= 1) {

			// Entries are looked up by generated keys rather than by iterating the map: with size
			// 3 the keys are yd_app_p1.png, yd_app_p2.png and yd_app_p3.png, so a map keyed
			// otherwise yields placeholder method names and the default image.
			int size = FusionField.cordova_app_map.size();
			for (int i = 0; i < size; i++) {
				MenuObject obj = new MenuObject();
				String name = "yd_app_p"
						+ String.valueOf(i + 1) + ".png";
				obj.setMethed(getMethodName(name));
				obj.setDrawable(getPictureDrawable(name));
				obj.setTitle(getText(name));
				obj.setBgColor(R.color.blue2);
				menuObjects.add(obj);
			}
		}

		return menuObjects;
	}

	@Override
	public void onMenuItemClick(View clickedView, int position) {
		// position indexes the list the dialog was built from, e.g. position 3 is refresh; map
		// entries follow the fixed ones and the optional cordova_app1 entry.
		MenuObject menuObject = menuObjects.get(position);
		String method = menuObject.getMethed();
		if (method.equals("goforward")) {//前进
			appView.getEngine().goforward();
		} else if (method.equals("goback")) {//后退
			appView.getEngine().goBack();
		} else if (method.equals("goout")) {//退出

			Intent mint = new Intent();
			mint.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mint.setClass(mcontext, StartActivity.class);
			mint.putExtra("isFinish", true);
			mcontext.startActivity(mint);
		} else if (method.equals("fresh")) {//刷新
			super.loadUrl(appView.getEngine().getUrl());
		}else if (method.equals("screenlock")) {//屏幕锁定
			if( getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LOCKED ){
				AnimationMainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}else{
				AnimationMainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
			}
		} else if (method.equals("logout")) {//退出登录
			Intent in = new Intent();
			in.setClass(this, LoginOutActivity.class);
			this.startActivity(in);
		}else if (method.equals("cordova_app1")) {			
			// cordova_app1 runs the JavaScript held in FusionField.cordova_app_method1; any other
			// unmatched method string is itself sent to the page as JavaScript.
			appView.getEngine().getCordovaWebView().sendJavascript(FusionField.cordova_app_method1);
		} else {
			appView.getEngine().getCordovaWebView().sendJavascript(method);
		}

	}
	@SuppressWarnings("unused")
	private String getSign(Context context) {  
        String s = null;  
          
         List<PackageInfo> apps = context.getPackageManager()  
                .getInstalledPackages(PackageManager.GET_SIGNATURES);  
          
        Iterator<PackageInfo> iter = apps.iterator();  
          
        while(iter.hasNext())  
        {  
            PackageInfo packageinfo = iter.next();  
      
            String packageName = packageinfo.packageName;  
              
            if(packageName.equals(context.getPackageName()))  
            {  
              s = packageinfo.signatures[0].toCharsString();  
              break;  
            }  
        }  
          
      return s;  
} 
	@Override
	public void onMenuItemLongClick(View clickedView, int position) {

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more:
			// Shows the dialog built by the latest initMenuFragment call through the support
			// fragment manager.
			mMenuDialogFragment.show(fragmentManager,
					ContextMenuDialogFragment.TAG);
			break;

		default:
			break;
		}
	}

	/**
	 * Reads index 2 of the map entry as the method string, falling back to the placeholder label
	 * when the entry is missing or empty; an entry must hold at least three items or get throws.
	 */
	private String getMethodName(String pictureName) {
		String mMethodName = null;
		ArrayList<String> menu = FusionField.cordova_app_map.get(pictureName);
		if (menu != null) {
			mMethodName = menu.get(2);
			if (TextUtils.isEmpty(mMethodName))
				mMethodName = "自定义";
		} else {
			mMethodName = "自定义";
		}
		return mMethodName;
	}

	/**
	 * Reads index 1 of the map entry as the menu title; an empty value becomes the placeholder
	 * label.
	 */
	private String getText(String pictureName) {
		String menuText = null;
		ArrayList<String> menu = FusionField.cordova_app_map.get(pictureName);
		if (menu != null) {
			menuText = menu.get(1);
			if (TextUtils.isEmpty(menuText))
				menuText = "自定义";
		}

		return menuText;
	}

	/**
	 * Decodes the image named by index 0 of the map entry; with no entry the path is empty and
	 * never exists, so the bundled cordova_app_default image is used, as it is for any absent
	 * file.
	 */
	private Drawable getPictureDrawable(String pictureName) {

		Bitmap thumb;

		String mPictureName = "";
		ArrayList<String> menu = FusionField.cordova_app_map.get(pictureName);
		if (menu != null) {
			mPictureName = getPictureDir(menu.get(0));
		}
		File mfile = new File(mPictureName);

		if (mfile.exists()) {
			thumb = BitmapFactory.decodeFile(mPictureName);
		} else {
			thumb = BitmapFactory.decodeResource( FusionField.mAppContext.getResources(),R.drawable.cordova_app_default);
		}
		return new BitmapDrawable(thumb);

	}
	// 菜单图片路径
	private String getPictureDir(String pictureName) {
		String localAppPath = "";

		 Logger.d("CordovaPopupWindowView","judgeDir path : " + localAppPath);
		String imagepath= "/images/";
		return localAppPath + imagepath + pictureName;
	}
}
