/*
 * Resumable upload job queued on the shared BreakUploadManager. runTask, its TaskObject entry
 * point, builds a BreakUploadUtil for Desfile with the listener and runs it on the calling thread.
 */
package dlxx.framework.suger.manager.Translate.Operation;

import android.util.Log;

import dlxx.framework.suger.manager.Translate.Listener.BreakListener;
import dlxx.framework.suger.manager.Translate.manager.BreakUploadManager;
import dlxx.framework.suger.util.BreakUploadUtil;
import dlxx.framework.suger.util.threadpool.TaskObject;

//断点上传
public class BreakUpload extends translate implements TaskObject{

	public BreakUpload() {
	}
	
	@Override
	public void setListener(BreakListener listener) {
		this.mBreakListener = listener;
	}

	@Override
	public String startChild() {
		Log.d("cooker.9.22", "---222---");
		BreakUploadManager mBreakUploadManager = BreakUploadManager.getBreakUploadManager();
		String mMessage = null;
		// A null queue means the upload thread count was never set up, so the task is not queued
		// and only a message is returned.
		if (mBreakUploadManager.getTaskQueue() == null) {
			mMessage = "第一次请先初始化上传线程数";
		} else {
			mBreakUploadManager.addTask(this);
			mMessage = "已加入队列";
		}
		return mMessage;
	}

	public void cancel() {
		// A cancel that arrives before runTask has created the util has no effect.
		if (mBreakUploadUtil != null) {
			mBreakUploadUtil.setstop();
		}
	}
	
	BreakUploadUtil mBreakUploadUtil;	
	
	public void runTask() throws InterruptedException {
		Log.d("cooker.9.22", "---333---");
		mBreakUploadUtil = new BreakUploadUtil(Desfile,
				mBreakListener);
		mBreakUploadUtil.run();
	}

	public void onCancelTask() {

	}
	
}
