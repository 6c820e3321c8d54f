/*
 * Stream copying and file extension parsing helpers.
 */
package dlxx.framework.suger.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileManager {

	/**
	 * Copies until end of stream and flushes, but closes neither stream; the caller owns both.
	 */
	public static void CopyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		out.flush();
	}

	/**
	 * 文件扩展名（小写，不含点）；没有扩展名时返回""
	 */
	public static String getFileTypeString(String name) {
		if (name == null) {
			return "";
		}
		int dot = name.lastIndexOf('.');
		// A trailing dot counts as no extension: "a." gives "", while "x.tar.GZ" gives "gz".
		if (dot < 0 || dot == name.length() - 1) {
			return "";
		}
		return name.substring(dot + 1).toLowerCase();
	}
}
