/*
 * Process-wide mutable state shared through public static fields: the application context,
 * background thread pools, server interface codes, device and app identity, storage paths, the
 * logged-in account and push connection, and page menu settings. Nothing here synchronizes access,
 * and fields without initializers stay null, 0 or false until other code assigns them.
 */
package dlxx.framework.suger.util;

import android.content.Context;

import dlxx.framework.suger.http.connection.xmpp.model.XmppConnection;
import dlxx.framework.suger.mode.AccountModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局运行参数
 */
public class FusionField {

	/**
	 * Must be assigned before DeviceUtil runs; getDeviceId dereferences it without a null check.
	 */
	public static Context mAppContext;

	// 后台线程池
	public static ExecutorService downloading_pool = Executors.newCachedThreadPool();
	/**
	 * Both cached pools create threads on demand with no upper bound and reuse threads left idle.
	 */
	public static ExecutorService ob_pool = Executors.newCachedThreadPool();

	// 服务器接口编码，键为请求路径的最后一段
	public static HashMap<String, String> netPlatForm = new HashMap<String, String>();

	// 本客户端的应用编码和UA
	public static String appcode = "dlxx_framework";
	public static String userAgent = "dlxx.framework/Android";

	// 设备信息
	public static String IMEI;
	public static String MAC_ADDRESS;
	public static String DEVICE_ID;
	public static String OS_VERSION;
	public static String OS_TYPE;
	public static String BRAND;
	public static String APP_VERSION;
	public static String APK_VERSION_NAME;
	public static String APK_VERSION_CODE;
	public static int screenWidth;
	public static int screenHeight;
	public static int lockStatus;

	// 文件目录
	public static String appFloderDir;
	public static String appCacheDir;
	public static String audioDir;
	public static String welcomePngDir;

	// 帐号与推送
	public static String accountID;
	public static AccountModel loginUser;
	/**
	 * Starts as XmppConnection.GUEST rather than null, so it holds a guest connection before any
	 * login.
	 */
	public static XmppConnection currentConnection = XmppConnection.GUEST;
	public static boolean isNetworkConnected;

	// 页面菜单
	public static boolean cordova_userSwitch;
	public static int cordova_app_menu1;
	public static int cordova_app_menu2;
	public static int cordova_app_menu3;
	public static String cordova_app_title1 = "";
	public static String cordova_app_title2 = "";
	public static String cordova_app_title3 = "";
	public static String cordova_app_method1 = "";
	public static String cordova_app_method2 = "";
	public static String cordova_app_method3 = "";
	public static String cordova_app_method4 = "";
	public static String cordova_app_method5 = "";
	public static String cordova_app_method6 = "";
	public static String cordova_app_method7 = "";
	public static String cordova_app_method8 = "";
	public static String cordova_app_method9 = "";
	public static String cordova_app_method10 = "";
	public static String cordova_app_method11 = "";
	/**
	 * This list and the map below start empty rather than null.
	 */
	public static List<String> cordova_app_menu = new ArrayList<String>();
	public static Map<String, ArrayList<String>> cordova_app_map = new HashMap<String, ArrayList<String>>();
}
