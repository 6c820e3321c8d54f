/*
 * Logcat wrapper whose one-argument overloads use the tag dlxx. Every call logs to logcat first,
 * then passes to write, which appends a timestamped line to LOG_FILE_PATH only while
 * WRITE_SDCARD_LOG is true.
 */
package dlxx.framework.suger.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志，WRITE_SDCARD_LOG打开时同时追加到LOG_FILE_PATH
 */
public class Logger {

	private static final String DEFAULT_TAG = "dlxx";

	public static boolean WRITE_SDCARD_LOG = false;

	public static String LOG_FILE_PATH = new File(Environment.getExternalStorageDirectory(),
			"dlxx/log.txt").getAbsolutePath();

	public static void v(String tag, String msg) {
		// String.valueOf turns a null message into "null", since the platform Log methods reject
		// null.
		Log.v(tag, String.valueOf(msg));
		write("V", tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
		write("D", tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
		write("I", tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
		write("W", tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
		write("E", tag, msg);
	}

	public static void d(String msg) {
		d(DEFAULT_TAG, msg);
	}

	public static void w(String msg) {
		w(DEFAULT_TAG, msg);
	}

	public static void e(String msg) {
		e(DEFAULT_TAG, msg);
	}

	public static void deleteLogFile() {
		File file = new File(LOG_FILE_PATH);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Synchronized so lines from concurrent threads do not interleave; the file is reopened in
	 * append mode on each call and closed in finally.
	 */
	private static synchronized void write(String level, String tag, String msg) {
		if (!WRITE_SDCARD_LOG) {
			return;
		}
		FileWriter writer = null;
		try {
			File file = new File(LOG_FILE_PATH);
			file.getParentFile().mkdirs();
			writer = new FileWriter(file, true);
			writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())
					+ " " + level + "/" + tag + ": " + msg + "\n");
		} catch (Exception e) {
			// Reports to logcat directly rather than through Logger, so a failing file write
			// cannot recurse.
			Log.e(DEFAULT_TAG, "写日志失败: " + e.getMessage());
		} finally {
			Util.safeClose(writer);
		}
	}
}
