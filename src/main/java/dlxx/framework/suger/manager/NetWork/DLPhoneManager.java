/*
 * Reports the device's current connectivity as one NetMobileType value and holds a shared list of
 * listeners for connectivity changes. getInstance lazily creates a single instance bound to the
 * first Context passed in. getInternetState checks the airplane-mode setting first. Otherwise it
 * asks ConnectivityManager, prefers a connected Wi-Fi network over a connected mobile one, and
 * maps the mobile subtype to a 2G, 3G or 4G value. The listener list is static, so every instance
 * sees the same listeners.
 */
package dlxx.framework.suger.manager.NetWork;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;

public class DLPhoneManager {

	private static final String TAG = "ContentValues";

	/**
	 * Duplicates are allowed: a listener added twice sits in the list twice, and ArrayList.remove
	 * in removeListener takes out only the first occurrence.
	 */
	private static ArrayList<InternetChangeListener> mlist = new ArrayList<InternetChangeListener>();
	private static DLPhoneManager mDLPhoneManager;
	public Context mContext;

	public DLPhoneManager(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 * Once the instance exists, the Context argument is ignored, so the Context from the first
	 * call is the one used for every later query.
	 */
	public static DLPhoneManager getInstance(Context mContext) {
		if (mDLPhoneManager == null) {
			mDLPhoneManager = new DLPhoneManager(mContext);
		}
		return mDLPhoneManager;
	}

	public void addListener(InternetChangeListener Listener) {
		mlist.add(Listener);
	}

	public void removeListener(InternetChangeListener Listener) {
		mlist.remove(Listener);
	}

	/**
	 * Returns the live shared list rather than a copy, so changes made through it change what
	 * every caller sees.
	 */
	public ArrayList<InternetChangeListener> getListener() {
		return mlist;
	}

	public DLPhoneManager.NetMobileType getInternetState() {
		// A missing setting defaults to 0 (off); any nonzero value means airplane mode. It is
		// checked first, so AIRMODE is returned even when Wi-Fi is still connected.
		boolean result = android.provider.Settings.System.getInt(mContext.getContentResolver(),
				android.provider.Settings.System.AIRPLANE_MODE_ON, 0) != 0;
		if (result) {
			return DLPhoneManager.NetMobileType.AIRMODE;
		} else {
			return getNetworkStatus(mContext);
		}
	}

	/**
	 * 移动网络类型
	 */
	public enum NetMobileType {
		MOBILE_UNKNOWN, // 未知网络区域
		MOBILE_2G,      // 2G
		MOBILE_3G,      // 3G
		MOBILE_4G,		// 4G
		AIRMODE,		//飞行模式
		WIFI			//wifi
	};

	/**
	 * 对应不同的网络类型提供不同的枚举类
	 */
	public enum NetType {
		NT_MPBILE, NT_WIFY, NT_UNKNOWN
	};

	/**
	 * 对当前手机网络的封装
	 */
	private class TalkNetworkStatus {
		public boolean mbIsConnetd = false;
		public NetType mNetType = NetType.NT_UNKNOWN;
		public String wifyName = "";
		public NetMobileType mobileType = NetMobileType.MOBILE_UNKNOWN;
	};

	/**
	 * 不同网络下的细化区分
	 */
	private NetMobileType getMobileType(NetworkInfo ni) {
		// Stays MOBILE_UNKNOWN for a null info, a network that is neither connected nor
		// connecting, a non-mobile type, or a subtype not listed below. For example, subtype
		// NETWORK_TYPE_HSPA falls into the 3G group and yields MOBILE_3G.
		NetMobileType type = NetMobileType.MOBILE_UNKNOWN;
		if (null != ni) {
			if (ni.isConnectedOrConnecting() && ni.getType() == ConnectivityManager.TYPE_MOBILE) {
				switch (ni.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_GPRS: // 2G
					case TelephonyManager.NETWORK_TYPE_EDGE: // 2G
					case TelephonyManager.NETWORK_TYPE_CDMA: // 2G
					case TelephonyManager.NETWORK_TYPE_1xRTT: // 2G
					case TelephonyManager.NETWORK_TYPE_IDEN: // 2G
						type = NetMobileType.MOBILE_2G;
						break;

					case TelephonyManager.NETWORK_TYPE_UMTS: // 3G
					case TelephonyManager.NETWORK_TYPE_EVDO_0: // 3G
					case TelephonyManager.NETWORK_TYPE_EVDO_A: // 3G
					case TelephonyManager.NETWORK_TYPE_HSDPA: // 3G
					case TelephonyManager.NETWORK_TYPE_HSUPA: // 3G
					case TelephonyManager.NETWORK_TYPE_HSPA: // 3G
					case TelephonyManager.NETWORK_TYPE_EVDO_B: // 3G
					case TelephonyManager.NETWORK_TYPE_EHRPD: // 3G
					case TelephonyManager.NETWORK_TYPE_HSPAP: // 3G
						type = NetMobileType.MOBILE_3G;
						break;

					case TelephonyManager.NETWORK_TYPE_LTE: // 4G
						type = NetMobileType.MOBILE_4G;
						break;
				}
			}
		}
		return type;
	}

	/**
	 * 得到网络的类型等
	 *
	 * @param conte
	 */
	private NetMobileType getNetworkStatus(Context conte) {
		NetMobileType mobileType = NetMobileType.MOBILE_UNKNOWN;
		TalkNetworkStatus netStatus = this.new TalkNetworkStatus();
		if (null == conte || null == netStatus) {
			Log.e(TAG, "get net status input is null");
			return mobileType;
		}

		// getNetworkInfo can return null for a type the device lacks, which is why both results
		// are null-checked before their state is read.
		ConnectivityManager cm = (ConnectivityManager) conte
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获得正常移动网络
		NetworkInfo gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// 获得wifi网络
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		netStatus.mbIsConnetd = false;
		netStatus.mNetType = NetType.NT_UNKNOWN;
		netStatus.wifyName = "";
		// Only the CONNECTED state counts here, so a network that is still connecting yields
		// MOBILE_UNKNOWN. With both Wi-Fi and mobile connected, this branch wins and WIFI is
		// returned.
		if (null != wifi && wifi.getState() == NetworkInfo.State.CONNECTED) {
			netStatus.mbIsConnetd = true;
			netStatus.mNetType = NetType.NT_WIFY;
			netStatus.wifyName = wifi.getExtraInfo();
			mobileType = NetMobileType.WIFI;
		} else if (null != gprs && gprs.getState() == NetworkInfo.State.CONNECTED) {
			netStatus.mbIsConnetd = true;
			netStatus.mNetType = NetType.NT_MPBILE;
			netStatus.mobileType = getMobileType(gprs);
			mobileType = netStatus.mobileType;
		} else {
			Log.i(TAG, "there has no network");
		}
		return mobileType;
	}
}
