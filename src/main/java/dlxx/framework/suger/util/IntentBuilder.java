/*
 * Opens a local file in another app chosen by the system, typing it by its extension.
 */
package dlxx.framework.suger.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public class IntentBuilder {

	/**
	 * 按扩展名找MIME类型，交给能打开它的应用
	 */
	public static void viewFile(Context context, String path) {
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				FileManager.getFileTypeString(path));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), type == null ? "*/*" : type);
		// Needed when the context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
