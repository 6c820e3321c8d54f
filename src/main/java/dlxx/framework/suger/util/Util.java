/*
 * Null-tolerant close helper and a network check that delegates to CommonUtil.
 */
package dlxx.framework.suger.util;

import android.content.Context;

import java.io.Closeable;

public class Util {

	public static boolean isNetWorkOK(Context context) {
		return CommonUtil.checkNetWorkStatus(context);
	}

	public static void safeClose(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				// Close failures are printed and swallowed so finally blocks never throw from
				// here.
				e.printStackTrace();
			}
		}
	}
}
