/*
 * Shared app-wide constants plus mutable static state such as lock and screen flags, message
 * counters and login flags. These plain static fields give one process-wide copy that any class
 * can read or change. Nested interfaces group the int and string codes for login results, database
 * booleans, flags, message and content types, broadcast actions, and settings request and result
 * codes.
 */
package dlxx.framework.suger.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 文件描述：公用常量类
 */
public class UIFusionCode {
	public static final String PAINTED_EGGSHELL = "*#518815#*";

	public static int NESTED_APP = 0;//主页面按钮全屏

	public static boolean isLock = false;
	public static boolean IS_SCREEN_ON= true;
	public static boolean DOWNLOAD_DEBUG = false; //调试自动更新使用
	
	public static int notifAppMsgCount = 0;
	public static int notifAppPersonalMsgCount = 0;
    /**
     * One string-keyed count map for foreground and one for background; HashMap has no locking of
     * its own, so updates from several threads need outside synchronization.
     */
    public static Map<String, Integer> appMsgForegroundCountMap = new HashMap<String, Integer>();
    public static Map<String, Integer> appMsgBackgroundCountMap = new HashMap<String, Integer>();
    public static boolean isFirstIn = true;

	public static String groupName;
    public static boolean accoutLoginOut = false;
	public static boolean imLoginConlict = false; 
	public static boolean isGetRoomOk = false;
	public static boolean screen_on = true;

	public interface LoginWhat {
		/**
		 * The preference flags 0, 10 and 11 sit apart from the result codes, which run from 65536
		 * upward by one to 65551, so the two groups never share a value.
		 */
		int FLAG_REMENBER_PWD = 10;
		int FLAG_AUTO_LOGIN = 11;
		int FLAG_NOTING = 0;
		int LOGIN_INDENTIFY = 65536;
		int LOGIN_SUCCESS = 65537;
		int LOGIN_FALSE = 65538;
		int LOGOUT_SUCCESS = 65539;
		int LOGOUT_CAPTCHA_FALSE = 65540;
		int SHOW_SOFT_KEYS = 65541;//软件盘弹出
		int LOGOUT_FALSE = 65542;
		int USER_CHECK_CODE_ERROR = 65543;
		int USER_CHECK_CODE_LOSE = 65544;
		int LOCK_STATUS = 65545;
		int ACCOUNT_INFO_NOT_MATCH = 65546;
		int SERVICE_OTHER_EXCEPTION = 65547;
		int USER_HAND_BANDED = 65548;
		int USER_BANDED_FULL = 65549;
		int GET_CHECKIMAGE_SUCCESS = 65550;
		int GET_CHECKIMAGE_FALSE=65551;
	}
	public interface StrRes {
		/**
		 * Booleans are stored as the text "0" and "1", so compare them as strings, not ints.
		 */
		String DB_BOOLEAN_VALUE_FALSE = "0";
		String DB_BOOLEAN_VALUE_TRUE = "1";
		String IS_INSIDE_APP = "dlmam_";
		String IS_LOACAL_APP = "local_";
		String IS_DEFAULT_APP = "default_";
		String SP_VISITED = "visited";
		public static final String APP_NAME = "TestApp";

	}
	
	public interface IntFlag {
		/**
		 * -1 gives a third state outside the 0 and 1 pair.
		 */
		int INT_FALSE = 0;
		int INT_TRUE = 1;
		int INT_OUT = -1;
	}
	public interface  MessageType {
		/**
		 * Message types run 1 to 5 and content types 1 to 6, so an int field left at its default
		 * of 0 matches none of them.
		 */
		int MESSAGE_TYPE_NOTICE = 1;
		int MESSAGE_TYPE_BUSINESS = 2;
		int MESSAGE_TYPE_PERSONAL = 3;
		int MESSAGE_TYPE_LOCK = 4;
		int MESSAGE_TYPE_ACCOUNT_LOGOUT = 5;
	}
	
	public interface  MessageContentType {
		int MESSAGE_CONTENT_TYPE_NORMAL = 1;
		int MESSAGE_CONTENT_TYPE_UPDATE = 2;
		int MESSAGE_CONTENT_TYPE_OTHER = 3;
		int MESSAGE_CONTENT_TYPE_LOCK = 4;
		int MESSAGE_CONTENT_TYPE_UNLOCK = 5;
		int MESSAGE_CONTENT_TYPE_CLEAR_DATA = 6;
		
	}

	public interface Action {
		/**
		 * Intent filters match actions by exact string, so senders and receivers must use these
		 * constants unchanged.
		 */
		String BROADCAST_ACCOUNT_LOGOUT = "com.dlxx.mam.internal.action.ACCOUNT_LOGOUT";
		String BROADCAST_APP_MENU = "com.dlxx.mam.internal.action.APP_MENU";
		String BROADCAST_APP_SET_MENU = "com.dlxx.mam.internal.action.APP_SET_MENU";
		String BROADCAST_APP_EXIT = "com.dlxx.mam.internal.action.APP_EXIT";
		String BROADCAST_APP_OFFLINE = "com.dlxx.mam.internal.action.APP_OFFLINE";
		String BROADCAST_SHOW_LOADING_DIALOG = "com.dlxx.mam.internal.action.SHOW_LOADING_DIALOG";
		String BROADCAST_DISMISS_LOADING_DIALOG = "com.dlxx.mam.internal.action.DISMISS_LOADING_DIALOG";
		String BROADCAST_LOCK_MOBILE = "com.dlxx.mam.internal.action.SHOW_LOCK_MOBILE";
		String BROADCAST_CLEAR_DATA = "com.dlxx.mam.internal.action.CLEAR_DATA";
		// 内部浏览器打开
		String BROADCAST_JUMP_CORDOVA = "com.dlxx.mam.internal.action.BROADCAST_CORDOVA";
		String BROADCAST_IMPLICIT_LOGIN = "com.dlxx.mam.internal.action.IMPLICIT_LOGIN";
		String BROADCAST_SHOW_UPDATE_DIALOG = "com.dlxx.mam.internal.action.SHOW_UPDATE_DIALOG";
		String NETWORK_CHANGED = "com.dlxx.internal.net.change"; // 网络切换广播
	}

	public static interface Setting {
		/**
		 * Request codes 0 to 3 pair with result codes 4 to 7 in the same order, an offset of 4;
		 * for example REQUEST_FONTSIZE 1 goes with RESULT_FONTSIZE 5.
		 */
		int REQUEST_THEME = 0;
		int REQUEST_FONTSIZE = 1;
		int REQUEST_MOTIONPWD  = 2;
		int REQUEST_SHAKE  = 3;
		int RESULT_THEME = 4;
		int RESULT_FONTSIZE = 5;
		int RESULT_MOTIONPWD = 6;
		int RESULT_SHAKE = 7;
		
		// theme style resource ids
		int THEME_STANDARD  = 2131493063;
		int THEME_BUSINESS = 2131493064;
		int THEME_FRESH = 2131493065;
		
		/**
		 * The remaining codes run from 9 to 26, skipping 21, so none equals a request or result
		 * code from 0 to 7 in this interface.
		 */
		int UPDATE_DOWNLOAD_FINISH= 9;
		int UPDATE_DOWNLOAD_CANCEL= 10;
		int UPDATE_DOWNLOAD_TIMEOUT= 11;
		
		int SHAKE_APP_CHECKED= 12;
		int SHAKE_APP_NOT_CHECKED = 13;
		
		int SUGGEST_SEND_SUCCEED= 14;
		int SUGGEST_SEND_FAILED = 15;
		
		int UPDATE_CHECKED_SUCCEED_DOWND = 16;
		int UPDATE_CHECKED_SUCCEED_NOT_DOWND = 17;
		int UPDATE_CHECKED_FAILED= 18;
		int UPDATE_CHECKED_ERROR= 19;
		int UPDATE_CHECKED_CANCEL =20;
		
		int UPDATE_DOWNLOADING = 22; // 下载正在前台，此时点击检查更新，显示下载时间
		
		int UPDATE_DIALOG_SHOW = 23; // 从后台重新唤起应用，需要显示更新对话框
		
		int SUGGEST_UPLOAD_AUDIO_FILE_SUCCESS = 24;
		int SUGGEST_UPLOAD_AUDIO_FILE_FAIL = 25;
		int SUGGEST_RECODE_TIME_FINISH = 26;
	}

}
