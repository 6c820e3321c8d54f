/*
 * Plain HTTP download job. startChild queues it on the shared NormalDownloadManager, and runTask
 * downloads url into Desfile, then reports success with the path or fail. downloadFile streams the
 * response body into the file and returns the path, or returns null after an error. isCanStop is
 * true only while a download is running, so cancel deletes the partial file only during that
 * window.
 */
package dlxx.framework.suger.manager.Translate.Operation;

import android.text.TextUtils;
import android.util.Log;

import dlxx.framework.suger.http.https.HttpConnectionManager;
import dlxx.framework.suger.manager.Translate.Listener.NormalListener;
import dlxx.framework.suger.manager.Translate.manager.NormalDownloadManager;
import dlxx.framework.suger.util.FileManager;
import dlxx.framework.suger.util.Util;
import dlxx.framework.suger.util.threadpool.TaskObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class NormalDownload extends translate implements TaskObject{
	   
	
	public void setListener(NormalListener listener) {
		this.mNormalListener = listener;
	}

	@Override
	public String startChild() {
		String mMessage = null;
		NormalDownloadManager mNormalDownloadManager = NormalDownloadManager.getNormalDownloadManager();
		if (mNormalDownloadManager.getTaskQueue() == null) {
			mMessage = "第一次请先初始化下载线程数";
		} else {
			mNormalDownloadManager.addTask(this);
			Log.d("cooker.9.22", "-----------");
			mMessage = "已加入队列";
		}
		return mMessage;
	}
	
	/**
	 * Set at the start of downloadFile and cleared when runTask gets the result, before any
	 * listener call, so a later cancel cannot delete a finished file.
	 */
	private Boolean isCanStop = false;
	
	@Override
	public void cancel() {
		if(isCanStop)
        {
			onCancelTask();
			File mFile = new File(Desfile);  
			if(mFile.exists()) {  
				mFile.delete();
			}
        }
	}

	/**
	 * Counts retry attempts for downloadFile. Trace: the first "recvfrom failed" error raises
	 * count to 1 and calls downloadFile again. If that retry also fails, count reaches 2, is reset
	 * to 0, and null comes back to the outer call, which returns it.
	 */
	int count = 0;
	private String downloadFile(String downUrl, String localPath) {
		InputStream in = null;
		OutputStream out = null;
		isCanStop = true;
		Log.e("cooker.9.22", "-----------" + downUrl + "------" + localPath);
		HttpURLConnection conn = null;
		try {
			conn = HttpConnectionManager.getHttpConnection(downUrl);
			conn.setConnectTimeout(30 * 1000);
			conn.setInstanceFollowRedirects(true);
			in = conn.getInputStream();
			// FileOutputStream truncates any existing file, so a retry starts writing from byte
			// zero.
			out = new FileOutputStream(localPath);
			FileManager.CopyStream(in, out);
			conn.disconnect();
			return localPath;
		} catch (Throwable ex) {
			ex.printStackTrace();
			// 仅在 "recvfrom failed" 时重试一次
			if (++count > 1) {
				count = 0;
			}else {					
				if (ex.getMessage() != null && ex.getMessage().contains("recvfrom failed")) {
					String downloadFile1 = downloadFile(downUrl, localPath);
					if (!TextUtils.isEmpty(downloadFile1)) {
						File f = new File(downloadFile1);
						if (f.exists()) {
							count = 0;
						}
					}
					return downloadFile1;
				}
			}
		} finally {
			// Both streams are closed on success, on failure and after a retry returns.
			if (in != null)
				Util.safeClose(in);
			if (out != null)
				Util.safeClose(out);
		}
		return null;
	}

	public void runTask() throws InterruptedException {
		String mPath = downloadFile(url, Desfile);
		// Cleared before the listener is called, so a cancel from inside a callback leaves the
		// result file in place.
		isCanStop = false;
		if (mPath != null) {
			mNormalListener.success(mPath);			
		} else {
			mNormalListener.fail("下载失败111");
		}
	}

	public void onCancelTask() {
	}

}
