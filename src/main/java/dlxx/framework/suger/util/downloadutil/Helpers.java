/*
 * Removes a download by deleting its file, if it has one, and then its row through the
 * all_downloads address; File.delete does not throw, so the row goes even if the file stays.
 */
package dlxx.framework.suger.util.downloadutil;

import android.content.ContentResolver;
import android.content.ContentUris;

import java.io.File;

public class Helpers {

	/**
	 * 删除已标记删除的下载：先删文件，再删记录
	 */
	public static void deleteFile(ContentResolver resolver, long id, String fileName,
			String mimeType) {
		if (fileName != null) {
			new File(fileName).delete();
		}
		resolver.delete(ContentUris.withAppendedId(Downloads.getAllDownloadsContentUri(), id),
				null, null);
	}
}
