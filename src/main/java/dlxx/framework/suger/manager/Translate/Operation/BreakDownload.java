/*
 * Downloads url into the file at Desfile through DownloadController and relays its callbacks to a
 * BreakListener. startChild makes sure the destination file exists, registers this object for
 * download callbacks, and stores the id returned by onDownloadStartNoStream. Each callback ignores
 * events whose id differs from that stored id. Progress events read the total and downloaded byte
 * counts from the download's cursor row.
 */
package dlxx.framework.suger.manager.Translate.Operation;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import dlxx.framework.suger.manager.DownloadController;
import dlxx.framework.suger.manager.Translate.Listener.BreakListener;
import dlxx.framework.suger.util.WebAddress;

import java.io.File;
import java.io.IOException;

//断点下载
public class BreakDownload extends translate implements DownloadController.OnDownloadCallback{

	public void setListener(BreakListener listener) {
		this.mBreakListener = listener;
	}

	@Override
	protected String startChild() {
		Log.d("cooker.9.22", "-------33----");
		// If the file cannot be created, the listener gets fail and a message is returned without
		// starting any download.
		File mfile = new File(Desfile);
		if(!mfile.exists())
		{
			try {
				mfile.createNewFile();
				
			} catch (IOException e) {				
				mBreakListener.fail("文件路径不存在");
				return "下载失败";
			}
		}
		// The callback is registered before the download starts, so events for the new id have a
		// receiver from the start.
		DownloadController.registerDownloadCallback(this);
		String u = new WebAddress(url).toString();
		Uri uri = Uri.parse(u);
		final Uri tempUri = Uri.fromFile(new File(Desfile));
		
		download_id = DownloadController.onDownloadStartNoStream(uri,
				tempUri, "2");
		
		// null means the download was started; a non-null string is returned only when creating
		// the file failed.
		return null;
		
	}


	/**
	 * Holds 0 until startChild stores the controller's id, and the callbacks compare against it to
	 * filter events.
	 */
	long download_id;	
	
	@Override
	public void cancel() {
		
	}

	@Override
	public void onDownloadProgress(long id, int progress) {
		if(id != download_id){return;}
		// If the cursor has no row or the query throws, both sizes are reported as 0.
		long totalSize = 0;long currentLength = 0;
		Cursor c = DownloadController.queryByDownloadId(id);
		try {		
            if (c != null && c.moveToFirst()) {                	
        		totalSize = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        		currentLength = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            }           
              
        } catch (Exception e) {  
        	e.printStackTrace();
        } finally {  
            if (c != null) { c.close();}
               
        }  
		// The first argument carries the controller's progress value. Speed and estimated time are
		// always reported as 0.
		mBreakListener.onprogress(progress, totalSize, currentLength, 0, 0);
	}

	@Override
	public void onDownloadComplete(long id,int state) {
		if(id != download_id){return;}
		
        // Only the SUCCESSFUL and PAUSED states lead to a listener call; any other final state is
        // ignored.
        if(state == DownloadManager.STATUS_SUCCESSFUL){        	
        	  mBreakListener.success(Desfile);
        	}else if(state == DownloadManager.STATUS_PAUSED) {        		
        		mBreakListener.fail("下载暂停");        		
        	}
	}
		
	@Override
	public void onDownloadError(long id, int errorCode) {
		if(id != download_id){return;}		
		mBreakListener.fail("下载失败");		
	}

	@Override
	public void onDownloadPaused(long id,String appId) {
		if(id != download_id){return;}
		mBreakListener.fail("下载暂停");		
	}

	@Override
	public void onDownloadStateChanged(NetworkInfo mNetworkInfo) {
	}
}
