/*
 * Resolves a named cache subdirectory, preferring external storage and falling back to the
 * internal cache when getExternalCacheDir returns null, such as when no external storage is
 * mounted.
 */
package dlxx.framework.suger.util;

import android.content.Context;

import java.io.File;

public class ExternalStorage {

	/**
	 * 外部缓存下的子目录，不可用时退回内部缓存；目录不存在则创建
	 */
	public static File getSDCacheDir(Context context, String sub) {
		File base = context.getExternalCacheDir();
		if (base == null) {
			base = context.getCacheDir();
		}
		File dir = new File(base, sub);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
