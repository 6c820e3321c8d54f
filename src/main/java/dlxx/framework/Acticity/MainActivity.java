/*
 * Hosts the Cordova web view that runs the HTML app and adds a title bar whose more button opens a
 * popup menu for web navigation, orientation lock, logout and JavaScript actions. At creation it
 * loads index.html from the configured html_address directory when that file exists, and the
 * bundled asset page otherwise; the reload receiver makes the same choice when its broadcasts
 * arrive. XMPP push messages arrive through an AIDL listener and are shown as toasts on the UI
 * thread. The listener is registered at once if the service is already bound, or later when the
 * service-connected broadcast arrives. The back key first walks web history, then needs a second
 * press within three seconds to exit through StartActivity.
 */
package dlxx.framework.Acticity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dlxx.framework.Application;
import dlxx.framework.R;
import dlxx.framework.suger.http.connection.xmpp.XmppResponse;
import dlxx.framework.suger.http.connection.xmpp.model.XmppEvent;
import dlxx.framework.suger.http.connection.xmpp.model.XmppResponseCode;
import dlxx.framework.suger.manager.ConnectionManager;
import dlxx.framework.suger.manager.DownloadCallback;
import dlxx.framework.suger.mode.ConfigModel;
import dlxx.framework.suger.ui.CordovaPopupWindowView;
import dlxx.framework.suger.ui.PopupWindowView;
import dlxx.framework.suger.util.CommonUtil;
import dlxx.framework.suger.util.DeviceUtil;
import dlxx.framework.suger.util.FusionCode;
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
import java.util.List;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;

/**
 * Extends the Cordova host activity and also acts as the click listener for the title bar buttons
 * that getAddView creates.
 */
public class MainActivity extends CordovaActivity implements View.OnClickListener {
    /** XMPP 推送消息 */
    static final int XMPP_MESSAGE = 1;

    /**
     * What code of the delayed message that showQuitToast posts; when mHandler receives it,
     * mPressBack is cleared.
     */
    static final int EDITMODE_BACK_STATUS = 9001;

    private CordovaWebView appview;
    private Context mcontext;

    protected Button mmore;
    protected RelativeLayout mtitle;
    protected Button mback;
    protected TextView title_text;

    private PopupWindowView popupWindowView;
    private CordovaPopupWindowView cppv;

    /**
     * Becomes true on a back press with no web history left, and is reset by the
     * EDITMODE_BACK_STATUS message 3000 ms later; a second press inside that window exits the app.
     */
    Boolean mPressBack = false;

    ConnectionManager connectionManager = null;

    /**
     * AIDL callback for XMPP connection events. The service sends enum ordinals, which are mapped
     * back with values()[i], so an ordinal outside either enum throws
     * ArrayIndexOutOfBoundsException. The result is only logged.
     */
    protected IXmppEventListener mIXmppEventListener = new IXmppEventListener.Stub() {

        @Override
        public void onEvent(int iEvent, int iResCode)
                throws RemoteException {
            XmppResponse xp = new XmppResponse();
            xp.setEvent(XmppEvent.values()[iEvent]);
            xp.setResponseCode(XmppResponseCode.values()[iResCode]);
            Log.e(TAG, "onEvent() getEvent()=" + xp.getEvent() + ",getResponseCode()=" + xp.getResponseCode());
        }
    };

    protected IXmppMessageListener mIXmppMsgListener = new IXmppMessageListener.Stub() {

        @Override
        public void onMsg(final MessageModel msg) {
            // Binder callbacks arrive off the main thread, so building and showing the toast is
            // posted to the UI thread.
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String strMessage = "应用包名:" + getPackageName() + "\r\n标题:" + msg.msg_title + "\r\n内容:" + msg.msg_body;
                    Log.e(TAG, "onMsg() msg=" + strMessage);
                    Toast.makeText(MainActivity.this, strMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }

    };

    /**
     * Registers the message listener once the XMPP service announces it is connected, which covers
     * the case where initdata ran before the service was bound.
     */
    private final BroadcastReceiver mXmppConnectionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "mXmppConnectionReceiver.onReceive() +++");
            XmppUtil.addXmppListener(MainActivity.this, mIXmppMsgListener, null, XMPP_MESSAGE);
        }
    };

    /**
     * Orientation is requested before super.onCreate. init() then builds appView, which initdata
     * copies, so these three calls must keep this order.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mcontext = this;
        if (FusionCode.IS_CAN_OVERTURN) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            // 横屏显示
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);
        super.init();
        initdata();
        ConfigModel configModel = SQLiteUtils.getConfig();
        String filepath = configModel.html_address;
        Log.d("cooker", "-----filepath = " + filepath + "index.html");
        File mfile = new File(filepath + "index.html");
        if (mfile.exists()) {
            String strPath = "file://" + filepath + "index.html";
            super.loadUrl(strPath);
        } else {
            super.loadUrl("file:///android_asset/news_0603/index.html");
        }

        // CheckUpdate hands mHandler to the update check, and the UPDATE_DIALOG_SHOW case of that
        // handler opens the update dialog. initPopWindow uses mmore and mback, which only
        // getAddView assigns.
        CheckUpdate();
        initPopWindow();
    }

    /**
     * Registers the reload and menu receivers and the XMPP hook, then builds the popup menu;
     * onDestroy unregisters these receivers.
     */
    public void initdata() {
        registerReloadReceiver();
        registerShowReceiver();
        registerAppMenuReceiver();

        IntentFilter filterXmpp = new IntentFilter();
        filterXmpp.addAction("BROADCAST_XMPP_SERVICE_CONNECTED");
        registerReceiver(mXmppConnectionReceiver, filterXmpp);
        // Holds the Application.connection monitor while it checks XmppUtil.iservice and
        // registers. If the service is not bound yet, mXmppConnectionReceiver registers the
        // listener when its broadcast arrives.
        synchronized (Application.connection) {
            if (XmppUtil.iservice != null) {
                XmppUtil.addXmppListener(this, mIXmppMsgListener, null, XMPP_MESSAGE);
            }
        }

        appview = appView;
        // 弹出自定义菜单的实例化
        cppv = new CordovaPopupWindowView(this, itemsClickListener);
        cppv.setFocusable(true);
        // A non-null background drawable lets the popup close when the user touches outside it on
        // older platform versions.
        cppv.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * First half of the double-press exit: shows the hint, sets mPressBack and schedules its reset
     * through mHandler 3000 ms later.
     */
    public void showQuitToast() {
        Toast.makeText(this, "再按返回键退出应用", Toast.LENGTH_LONG).show();
        mHandler.sendMessageDelayed(Message.obtain(mHandler, EDITMODE_BACK_STATUS), 3000);
        mPressBack = true;
    }

    /**
     * Overrides dispatchMessage rather than handleMessage, so every message goes straight to this
     * switch and a Runnable posted to this handler would not run. XMPP_MESSAGE expects msg.obj to
     * be the String to show.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(android.os.Message msg) {
            switch (msg.what) {
                case EDITMODE_BACK_STATUS:
                    mPressBack = false;
                    break;
                case XMPP_MESSAGE:
                    Toast.makeText(MainActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case UIFusionCode.Setting.UPDATE_DIALOG_SHOW:
                    DownloadCallback.getInstance(MainActivity.this).showNeedupdateDialog();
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
        // Reports every item as handled, unknown ids included.
        int item_id = item.getItemId();
        switch (item_id) {
            case R.id.login: {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, LoginActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.about: {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, AboutActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.exit:
                // Finishes with no exit animation.
                MainActivity.this.finish();
                overridePendingTransition(0, 0);
                break;
            default:
                break;
        }

        return true;
    }

    private void CheckUpdate() {
          DownloadCallback.getInstance(this).checkApkUpdate(mHandler);
    }

    @Override
    public void onDestroy() {
        LOG.d(TAG, "CordovaActivity.onDestroy()");
        super.onDestroy();
        // Unregisters the receivers that initdata registered. The XMPP listener is removed only
        // when the service is bound, the same check initdata makes before adding it.
        unregisterReceiver(monReloadReceiver);
        unregisterReceiver(mAppMenuReceiver);
        unregisterReceiver(mXmppConnectionReceiver);
        if (XmppUtil.iservice != null) {
            XmppUtil.removeXmppListener(this);
        }
    }

    /** 创建弹出菜单 */
    private View getPopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.link_pop_menu, null);
        TextView tv_im_pop_menu_contact = (TextView) view.findViewById(R.id.tv_im_pop_menu_contact);
        TextView tv_im_pop_menu_group = (TextView) view.findViewById(R.id.tv_im_pop_menu_group);
        TextView tv_im_pop_menu_add_friend = (TextView) view.findViewById(R.id.tv_im_pop_menu_add_friend);
        tv_im_pop_menu_contact.setOnClickListener(itemsClickListener);
        tv_im_pop_menu_group.setOnClickListener(itemsClickListener);
        tv_im_pop_menu_add_friend.setOnClickListener(itemsClickListener);
        return view;
    }

    /**
     * Handles the popup menu items. Every item except exit dismisses the popup first; exit calls
     * onBackPressed and leaves the popup alone. The app1 to app11 items run script strings from
     * FusionField in the page.
     */
    View.OnClickListener itemsClickListener = new View.OnClickListener() {

        @TargetApi(21)
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cordova_pop_menu_refresh:
                    cppv.dismiss();
                    Logger.d(TAG, "Cordova refresh button pressed...");
                    // Reloads the URL the web engine currently shows, not the start page.
                    MainActivity.super.loadUrl(appView.getEngine().getUrl());
                    break;
                case R.id.cordova_pop_menu_goback:
                    cppv.dismiss();
                    Logger.d(TAG, "Cordova back button pressed...");
                    appView.getEngine().goBack();
                    break;
                case R.id.cordova_pop_menu_exit:
                    MainActivity.this.onBackPressed();
                    break;
                case R.id.cordova_pop_menu_forward:
                    cppv.dismiss();
                    Logger.d(TAG, "Cordova forward button pressed...");
                    appView.getEngine().goforward();
                    break;
                case R.id.cordova_pop_menu_app1:
                    cppv.dismiss();
                    appView.sendJavascript(FusionField.cordova_app_method1);
                    Logger.d(TAG, "Cordova menu1 button pressed...");
                    break;
                case R.id.cordova_pop_menu_app2:
                    cppv.dismiss();
                    appView.sendJavascript(FusionField.cordova_app_method2);
                    Logger.d(TAG, "Cordova menu2 button pressed...");
                    break;
                case R.id.cordova_pop_menu_app3:
                    cppv.dismiss();
                    appView.sendJavascript(FusionField.cordova_app_method3);
                    Logger.d(TAG, "Cordova menu3 button pressed...");
                    break;
                case R.id.cordova_pop_menu_app4:
                    cppv.dismiss();
                    appView.sendJavascript(FusionField.cordova_app_method4);
                    Logger.d(TAG, "Cordova menu4 button pressed...");
                    break;
                case R.id.cordova_pop_menu_app5:
                    cppv.dismiss();
                    appView.sendJavascript(FusionField.cordova_app_method5);
                    Logger.d(TAG, "Cordova menu5 button pressed...");
                    break;
                case R.id.cordova_pop_menu_app6:
                    cppv.dismiss();
                    appView.sendJavascript(FusionField.cordova_app_method6);
                    Logger.d(TAG, "Cordova menu6 button pressed...");
                    break;
                case R.id.cordova_pop_menu_app7:
                    cppv.dismiss();
                    appView.sendJavascript(FusionField.cordova_app_method7);
                    Logger.d(TAG, "Cordova menu7 button pressed...");
                    break;
                case R.id.cordova_pop_menu_app8:
                    cppv.dismiss();
                    appView.sendJavascript(FusionField.cordova_app_method8);
                    Logger.d(TAG, "Cordova menu8 button pressed...");
                    break;
                case R.id.cordova_pop_menu_app9:
                    cppv.dismiss();
                    appView.sendJavascript(FusionField.cordova_app_method9);
                    Logger.d(TAG, "Cordova menu9 button pressed...");
                    break;
                case R.id.cordova_pop_menu_app10:
                    cppv.dismiss();
                    appView.sendJavascript(FusionField.cordova_app_method10);
                    Logger.d(TAG, "Cordova menu10 button pressed...");
                    break;
                case R.id.cordova_pop_menu_app11:
                    cppv.dismiss();
                    appView.sendJavascript(FusionField.cordova_app_method11);
                    Logger.d(TAG, "Cordova menu11 button pressed...");
                    break;
                case R.id.cordova_pop_menu_screen_locked:
                    cppv.dismiss();
				    // Toggles the orientation lock: a locked orientation switches to sensor,
				    // anything else locks it, and the icon is swapped to match.
				    if ( getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LOCKED ) {
				        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				        cppv.getLockedTextView().setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.cordova_goback_default,0,0,0);
				    } else {
				        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
				        cppv.getLockedTextView().setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.cordova_forward_default,0,0,0);
				    }
				    Log.d("cooker", "-----" + getRequestedOrientation() );
				    break;
                case R.id.cordova_pop_menu_screen_logout:
                    cppv.dismiss();
                    // Opens the logout screen on top of this activity, which stays underneath it.
                    Intent in=new Intent();
                    in.setClass(MainActivity.this, LoginOutActivity.class);
                    startActivity(in);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Hides the back button and replaces the click listener that getAddView set on mmore; the new
     * listener does the same as the R.id.more case in onClick.
     */
    private void initPopWindow() {
        mback.setVisibility(View.GONE);
        // //////// 更多

        mmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cppv.isShowing()) {
                    DeviceUtil.getScreenMetrics(MainActivity.this);
                    Logger.d(TAG, "getScreenWidth:" + DeviceUtil.getScreenWidth());
                    int xoff = 0;
                    // When the screen width is 1080 or more, the popup is shifted further left, by
                    // -81 dp converted with dip2px; otherwise the shift is -73 dp. The popup
                    // always sits 3 dp below the button. A width of 720, for example, takes the
                    // -73 dp branch.
                    if (DeviceUtil.getScreenWidth() >= 1080) {
                        xoff = -CommonUtil.dip2px(MainActivity.this, 81);
                    } else {
                        xoff = -CommonUtil.dip2px(MainActivity.this, 73);
                    }
                    cppv.showAsDropDown(mmore, xoff, (int)DeviceUtil.dipToPixels(MainActivity.this, 3));
                }
            }
        });
    }

    /**
     * Listens for three actions. RELOAD reloads the start page and shows a toast, reload_webview
     * reloads the current page, and reload_webview_loginout reloads the start page without a
     * toast.
     */
    private void registerReloadReceiver() {
        IntentFilter mintentfilter = new IntentFilter();
        mintentfilter.addAction("dlxx.framework.permission.RELOAD");
        mintentfilter.addAction("reload_webview");
        mintentfilter.addAction("reload_webview_loginout");
        registerReceiver(monReloadReceiver, mintentfilter);
    }
    private void registerAppMenuReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UIFusionCode.Action.BROADCAST_APP_MENU);
        registerReceiver(mAppMenuReceiver,intentFilter);
    }
    /**
     * Registers mAppMenuReceiver a second time under its own filter, so the one receiver handles
     * both menu actions.
     */
    private void registerShowReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UIFusionCode.Action.BROADCAST_APP_SET_MENU);
        registerReceiver(mAppMenuReceiver, intentFilter);
    }

    /**
     * On BROADCAST_APP_MENU, replaces cppv with a new popup set up the same way as in initdata, so
     * later clicks on the more button show the new instance.
     */
    BroadcastReceiver mAppMenuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(UIFusionCode.Action.BROADCAST_APP_MENU.equals(action)){
                cppv = new CordovaPopupWindowView(MainActivity.this, itemsClickListener);
                cppv.setFocusable(true);
                cppv.setBackgroundDrawable(new BitmapDrawable());
            }else if(UIFusionCode.Action.BROADCAST_APP_SET_MENU.equals(action)){
                boolean isshow = intent.getBooleanExtra("isshow", false);
            }
        }
    };

    BroadcastReceiver monReloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("dlxx.framework.permission.RELOAD".equals(intent.getAction())) {
                Toast.makeText(MainActivity.this, "界面已加载更新", Toast.LENGTH_SHORT).show();
                // Makes the same start-page choice as onCreate: the configured index.html if it
                // exists, and the bundled asset page otherwise.
                ConfigModel configModel = SQLiteUtils.getConfig();
                String filepath = configModel.html_address;
                File mfile = new File(filepath + "index.html");
                if (mfile.exists()) {
                    MainActivity.this.loadUrl("file://" + filepath + "index.html");
                } else {
                    MainActivity.this.loadUrl("file:///android_asset/news_0603/index.html");
                }
            }else if("reload_webview".equals(intent.getAction())){
                // Skips the reload when the Cordova view has not been created.
                if (null != appView) {
                    MainActivity.super.loadUrl(appView.getEngine().getUrl());
                }
            }else if("reload_webview_loginout".equals(intent.getAction())){
                ConfigModel configModel = SQLiteUtils.getConfig();
                String filepath = configModel.html_address;
                File mfile = new File(filepath + "index.html");
                if (mfile.exists()) {
                    MainActivity.this.loadUrl("file://" + filepath + "index.html");
                } else {
                    MainActivity.this.loadUrl("file:///android_asset/news_0603/index.html");
                }
            }
        }
    };

    /**
     * Handles and consumes only the key-up of back; back key-down and all other keys go to the
     * default dispatch. The order is: go back in web history if possible, else exit if the
     * previous press was within 3 s, else arm the exit.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if(appView.canGoBack())
            {
                appView.getEngine().goBack();
            }
            else if (mPressBack)
            {
                Intent intent = new Intent(this, StartActivity.class);
                // With CLEAR_TOP and a standard launch mode, the activities above StartActivity
                // are finished and StartActivity is created again, so its onCreate sees isFinish
                // and ends the process.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("isFinish", true);
                startActivity(intent);
            }
            else
            {
                showQuitToast();
            }

            ret = true;
        } else {
            ret = super.dispatchKeyEvent(event);
        }

        return ret;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (cppv != null && cppv.isShowing()) {
            cppv.dismiss();
        }
    }

    @Override
    protected List<View> getAddView() {
        List<View> mlist = new ArrayList<View>();
        RelativeLayout mtitle = (RelativeLayout)this.getLayoutInflater().inflate(R.layout.title_layout, null);
        // ///////////// 菜单按钮
        mmore = (Button)mtitle.findViewById(R.id.more);
        mmore.setOnClickListener(this);
        // /////// 返回按钮
        mback = (Button)mtitle.findViewById(R.id.back);
        mback.setOnClickListener(this);
        mlist.add(mtitle);
        return mlist;
    }

    /**
     * Only the more button does anything here: it opens cppv with the same offsets as
     * initPopWindow's listener and does nothing if the popup is already showing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more:
                if (!cppv.isShowing()) {
                    DeviceUtil.getScreenMetrics(this);
                    Logger.d(TAG, "getScreenWidth:" + DeviceUtil.getScreenWidth());
                    int xoff = 0;
                    if (DeviceUtil.getScreenWidth() >= 1080) {
                        xoff = -CommonUtil.dip2px(this, 81);
                    } else {
                        xoff = -CommonUtil.dip2px(this, 73);
                    }
                    cppv.showAsDropDown(mmore, xoff, (int)DeviceUtil.dipToPixels(this, 3));
                }
                break;
            default:
                break;
        }
    }
}
