/*
 * Reads device and app identity from FusionField.mAppContext, which must be set before these
 * methods run. The IMEI, MAC and version lookups swallow every exception and return an empty
 * string instead, getDeviceId computes its value once and caches it, and getScreenMetrics is what
 * sets the width that getScreenWidth returns, also copying width and height into FusionField.
 */
package dlxx.framework.suger.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.UUID;

/**
 * 设备信息，均取自FusionField.mAppContext
 */
public class DeviceUtil {

	/**
	 * Both are read once, when the class loads.
	 */
	public static String SDK = Build.VERSION.RELEASE;
	public static String MODEL = Build.MODEL;

	private static String sDeviceId;
	private static int sScreenWidth;

	public static String getPhoneIMEI() {
		try {
			TelephonyManager tm = (TelephonyManager) FusionField.mAppContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMacAddress() {
		try {
			WifiManager wm = (WifiManager) FusionField.mAppContext.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 设备唯一标识：ANDROID_ID，取不到时用一次生成并保存的UUID
	 */
	public static synchronized String getDeviceId() {
		// Synchronized together with this null check, so concurrent first calls compute and cache
		// the id only once.
		if (sDeviceId == null) {
			String id = Settings.Secure.getString(FusionField.mAppContext.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (TextUtils.isEmpty(id)) {
				SharedPreferences sp = FusionField.mAppContext.getSharedPreferences("device",
						Context.MODE_PRIVATE);
				id = sp.getString("device_id", null);
				if (id == null) {
					// Dashes are dropped, leaving 32 hex characters; storing it under device_id
					// keeps the same id across restarts while ANDROID_ID stays empty.
					id = UUID.randomUUID().toString().replace("-", "");
					sp.edit().putString("device_id", id).apply();
				}
			}
			sDeviceId = id;
		}
		return sDeviceId;
	}

	public static String getVersionName() {
		try {
			return FusionField.mAppContext.getPackageManager()
					.getPackageInfo(FusionField.mAppContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static void getScreenMetrics(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		sScreenWidth = dm.widthPixels;
		FusionField.screenWidth = dm.widthPixels;
		FusionField.screenHeight = dm.heightPixels;
	}

	public static int getScreenWidth() {
		// Returns 0 until getScreenMetrics has been called with an activity.
		return sScreenWidth;
	}

	public static float dipToPixels(Context context, int dip) {
		// Unlike CommonUtil.dip2px this returns an unrounded float: density 1.5 and 3 dip give
		// 4.5.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics());
	}
}
