package dlxx.framework.suger.manager;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import dlxx.framework.suger.mode.ConfigModel;
import dlxx.framework.suger.reciver.DownloadReceiver;
import dlxx.framework.suger.service.DownloadService;
import dlxx.framework.suger.util.ExternalStorage;
import dlxx.framework.suger.util.FusionField;
import dlxx.framework.suger.util.Logger;
import dlxx.framework.suger.util.SQLiteUtils;
import dlxx.framework.suger.util.StringUtil;
import dlxx.framework.suger.util.WebAddress;
import dlxx.framework.suger.util.downloadutil.Downloads;

import java.io.File;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Download manager based on DownloadManager.
 */
public class DownloadController {
    
	/**
	 * Interface to receive download callbacks
	 */
    public interface OnDownloadCallback{
    	/** Receive the download progress callback */
    	public void onDownloadProgress(long downloadId, int progress);
    	/** Receive the download complete callback */
    	public void onDownloadComplete(long downloadId, int status);
    	/** Receive the download error callback */
    	public void onDownloadError(long downloadId, int errorCode);
    	/** Receive the download pause callback */
    	public void onDownloadPaused(long downloadId, String errorInfo);
    	/** Receive the network change callback */
    	public void onDownloadStateChanged(NetworkInfo netInfo);
    }
	public static final String TAG = "DownloadController";
	
	protected static DownloadManager mDownloadManager;
    
	public static GetFileInfo mGetFileInfo;
    
    /**
     * Shared by both start methods and replaced on every call, so it holds only the last request
     * built.
     */
    protected static DownloadManager.Request mRequest;
    
    public final static Object mLock = new Object();
    
    /**
     * A concurrent queue lets callbacks be added or removed while another thread is dispatching,
     * without ConcurrentModificationException.
     */
    private static Queue<OnDownloadCallback> mDownloadCallbacks = new ConcurrentLinkedQueue<OnDownloadCallback>();
    
    public static ExecutorService executorService = Executors.newCachedThreadPool();

    public static final String FROYO_USERAGENT = "Mozilla/5.0 (Linux; U; Android 2.2;"
        + " en-us; Nexus One Build/FRF91) AppleWebKit/533.1"
        + " (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
    
    protected static Context mContext;
    
    static ContentObserver mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
           // onChange is delivered on the main looper; the full cursor query is moved to ob_pool
           // to keep it off the main thread. Every change re-reads all downloads, and only rows in
           // the running state produce progress callbacks.
           FusionField.ob_pool.execute(new Runnable() {
			@Override
			public void run() {
				Logger.d("test", "thread count: " + Thread.getAllStackTraces().size());
				Cursor c = queryAllDownloads();
				
				if(c != null){
					if(c.moveToFirst()){
					try {
						do{
							long id = c.getLong(c.getColumnIndex("_id"));
							long current_bytes = c.getLong(c.getColumnIndex("bytes_so_far"));
							long total_bytes = c.getLong(c.getColumnIndex("total_size"));
							// A row whose total size is not known yet is skipped.
							if(total_bytes <= 0) continue;
							int int_status = c.getInt(c.getColumnIndex("status"));
							Logger.i(TAG,"id:"+id + " status" + int_status);
							if (int_status == DownloadManager.STATUS_RUNNING) {
								// Multiplying before dividing keeps precision in long arithmetic,
								// e.g. 512 of 2048 bytes gives 51200/2048 = 25.
								int percentage = (int)(current_bytes*100/total_bytes);
				    			if(percentage >= 0){
				    				setDownloadProgress(id, percentage);
				    			}
							}
						}while(c.moveToNext());
					}catch(Exception e){
						e.printStackTrace();
					} finally{
						c.close();
					}
				}}
			}
        });
        }
    };
    
    static DownloadReceiver mReceiver = new DownloadReceiver(){
        @Override
        public void onReceive(Context context, final Intent intent) {
        	
        	// onReceive runs on the main thread; the cursor query and dispatch run on ob_pool
        	// instead, which is why the intent is captured as final.
        	FusionField.ob_pool.execute(new Runnable() {
			@Override
			public void run() {
				String action = intent.getAction();
	            Logger.w(TAG,"action:"+action);
	            // A missing extra gives id 0, which is then queried like any other id.
	            long id = intent.getLongExtra("extra_download_id", 0);
		        Logger.w(TAG,"id:"+id);
		        // Status and reason stay -1 when the cursor is null or has no row for the id, so
		        // such a complete action is reported as an error with code -1.
		        int status = -1;
		        int reason = -1;
		        Cursor c = queryByDownloadId(id);
		        try{
		        	if(c != null){
			        	if(c.moveToFirst()){
			        		status = c.getInt(c.getColumnIndex("status"));
			        		reason = c.getInt(c.getColumnIndex("reason"));
			        	}
			        }		        		
		        }catch(Exception e){
		        	e.printStackTrace();
		        }finally{
		        	if(c != null){
		        		c.close();
		        	}
		        }
		        // Status
		        if(action.equals(DownloadManager.getActionDownloadComplete())){
		        	Logger.i(TAG,"status:"+status+" id:"+id+" reason:"+reason);
		        	// status 8: download successful
		        	if(status == DownloadManager.STATUS_SUCCESSFUL){
		                setDownloadComplete(id, status);
		        	}else{
		        	    Logger.w(TAG,"uncomplete action! id:" + id + " reason:" + reason);
		        	    // The cursor's reason value is passed on as the error code.
		        	    setDownloadError(id, reason, null);
		        	}
		        }else if(action.equals(DownloadManager.getActionDownloadPaused())){
		            setDownloadPaused(id);
		        }else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
		        	NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		            if(netInfo != null){
		            	setDownloadStateChanged(netInfo);
		            }
		        }
			}
        	});
        }

    };
    /**
     * DownLoad Manager init
     * @param context - Global information about an application environment.
     */
    public static void initialize(Context context){
    	mContext = context;
		// The manager is created only on the first call; later calls reuse it but register the
		// observer and receiver again.
		if(mDownloadManager == null){
			mDownloadManager = new DownloadManager(context.getContentResolver(),context.getPackageName());
		}
		startDownloadService(context);
    	// Observing descendants too means changes to single download rows also trigger onChange.
    	context.getContentResolver().registerContentObserver(Downloads.getContentURI(), true, mObserver);
        IntentFilter intentFilter = new IntentFilter(DownloadManager.getActionDownloadComplete());
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intentFilter.addAction(DownloadManager.getActionDownloadPaused());
        context.registerReceiver(mReceiver, intentFilter);
    }
	
    /**
     * Downloading file from Url; 
     * @param context - Global information about an application environment.
     * @param url - The file url which will be downloaded. Nothing is done when it is null.
     * @param updateVersion - The version sent as a request header.
     */
    public static void loadUrl(Context context, String url,String updateVersion,Boolean ishtml){
        if(url!=null){
        	// mGetFileInfo holds only the most recent task.
        	mGetFileInfo = new GetFileInfo(context,url,updateVersion,ishtml);
            executeDownloadTask(mGetFileInfo);
        }
    } 
    
    /**
     * Set the download completion status and call back onDownloadComplete.
     * @param downloadId - The identifier of the download. 
     * @param status - The status of the download.
     */
    public static void setDownloadComplete(long downloadId, int status) {
        Logger.i(TAG, "setDownloadComplete callback = "+ status);
        // With no listener, only a paused download is removed and a successful one is left alone.
        // With listeners, every status is forwarded and nothing is removed here.
        if(mDownloadCallbacks.size() < 1){
			if (status != DownloadManager.STATUS_SUCCESSFUL) {
				if(status == DownloadManager.STATUS_PAUSED){
					removeDownloadById(downloadId);
				}
			}
		}else{
			Iterator<OnDownloadCallback> it = mDownloadCallbacks.iterator();
			while(it.hasNext()){
				OnDownloadCallback callback = it.next();
				callback.onDownloadComplete(downloadId, status);
			}
		}
		
    }
    
    /**
     * Set the download progress.
     * @param downloadId - The identifier of the download. 
     * @param progress - The download progress.
     */
    public static void setDownloadProgress(long downloadId, int progress) {
        Logger.i(TAG, "setDownloadProgress callback = "+ progress);
		Iterator<OnDownloadCallback> it = mDownloadCallbacks.iterator();
		
		while(it.hasNext()){
			OnDownloadCallback callback = it.next();
			callback.onDownloadProgress(downloadId, progress);
		}
		
    }
    
    /**
     * Set the download paused exception.
     * @param downloadId - The identifier of the download. 
     */
    public static void setDownloadPaused(long downloadId) {
        Logger.i(TAG, "setDownloadPaused callback = "+ downloadId);
        Iterator<OnDownloadCallback> it = mDownloadCallbacks.iterator();
        while(it.hasNext()){
            it.next().onDownloadPaused(downloadId, "下载暂停");
        }
    }
    
    /**
     * Set download error exceptions.
     * @param downloadId - The identifier of the download. 
     * @param errorCode - The error code of the download.
     */
    public static void setDownloadError(long downloadId, int errorCode, String errorInfo) {
        Logger.i(TAG, "setDownloadError callback = "+ errorCode);
        // With no listener, a failed download is removed; otherwise listeners decide what to do.
        if(mDownloadCallbacks.size() < 1){
        	removeDownloadById(downloadId);
		}else{
			Iterator<OnDownloadCallback> it = mDownloadCallbacks.iterator();
			while(it.hasNext()){
				OnDownloadCallback callback = it.next();
				callback.onDownloadError(downloadId, errorCode);
			}
		}
    }
	
    
    /**
     * Network change monitoring notification.
     * @param netInfo - Network status object.
     */
	public static void setDownloadStateChanged(NetworkInfo netInfo) {
		Iterator<OnDownloadCallback> it = mDownloadCallbacks.iterator();
		while(it.hasNext()){
			OnDownloadCallback callback = it.next();
			callback.onDownloadStateChanged(netInfo);
		}
	}

    
	/**
	 * Set the Download Callbacks.
	 * @param callback - Link to the download callback object.
	 */
	public static void registerDownloadCallback(OnDownloadCallback callback){
		// Registering the same callback twice has no effect, so each listener gets one call per
		// event.
		if(!mDownloadCallbacks.contains(callback)){
			mDownloadCallbacks.add(callback);
		}
	}
    
	/**
	 * Cancel the Download Callbacks.
	 * @param callback - Link to the download callback object.
	 */
	public static void unregisterDownloadCallback(OnDownloadCallback callback){
		if(mDownloadCallbacks.contains(callback)){
			mDownloadCallbacks.remove(callback);
		}
	}
	

	/**
	 * Get the DownloadManager Object.
	 * @return - DownloadManager object.
	 */
	public static DownloadManager getDownloadManager(){
		return mDownloadManager;
	}
	
	 /**
     * application start downloading
     * @param httpUrl - the URL of the file to download
     * @param destinationUri - the local destination of the file
     * @return - Downloaded file Identity
     */
    protected static synchronized Long OnDownloadStart( Uri httpUrl, Uri destinationUri,String version){
            // We create the DownloadManger request.
            mRequest = new DownloadManager.Request(httpUrl);
            mRequest.addRequestHeader("version", version);
            mRequest.setAllowedNetworkTypes(3);
            mRequest.setVisibleInDownloadsUi(true);
            mRequest.setDestinationUri(destinationUri);
            // With the request set up, we enqueue it with DownloadManager.
            long id = getDownloadManager().enqueue(mRequest);
            
            // To set initial progress for the file download.
            ContentValues values = new ContentValues();
            values.put("total_bytes", 0);
            mContext.getContentResolver().update(ContentUris.withAppendedId(Downloads.getAllDownloadsContentUri(), id), values, null, null);

        return id;
    }

	public static synchronized Long onDownloadStartNoStream(Uri httpUrl, Uri destinationUri, String version) {
		// We create the DownloadManger request.
		mRequest = new DownloadManager.Request(httpUrl);

		mRequest.addRequestHeader("version", version);
		mRequest.setAllowedNetworkTypes(3);

		mRequest.setVisibleInDownloadsUi(true);
		Log.d("tester.9.22","------destinationUri"+destinationUri.toString());
		mRequest.setDestinationUri(destinationUri);
		// With the request set up, we enqueue it with DownloadManager.
		long id = mDownloadManager.enqueue(mRequest);

		// To set initial progress for the file download.
		ContentValues values = new ContentValues();
		values.put("total_bytes", 0);
		mContext.getContentResolver().update(ContentUris.withAppendedId(
				Downloads.getAllDownloadsContentUri(), id), values, null, null);

		return id;
	}
	
    /**
     * Prepare the download request queue.
     * @param callable - getFileInfo turned into a callable object
     */
	public static void executeDownloadTask(Callable<Long> callable){
        Future<Long> result;

    	// result.get() blocks, so the wait runs on a separate thread and the caller returns at
    	// once.
    	result = executorService.submit(callable);
    	
		Logger.d(TAG, "executorService: " + executorService);
    	
        new Thread(){
            @Override
            public void run() {
                try {
                	Long downloadId = result.get();
                	// Ids 1000000 and -1 are both reported as errors with code -1, and the error
                	// is reported under that id.
                	if(downloadId == 1000000){
                		setDownloadError(downloadId, -1, null);
                	}
                	if(downloadId == -1){
            		setDownloadError(downloadId, -1, null);
                	}
                } catch (Throwable t) {
                    Logger.d(TAG, "Caught failure: " + t.toString());
                    setDownloadError(-1, -1, null);
                    t.printStackTrace();
                }
            }
        }.start();
        
    }
    
    private static void startDownloadService(Context context){
        Intent downloadService = new Intent();
        downloadService.setClass(context, DownloadService.class);
        context.startService(downloadService);
    }
    
    /**
     * @param downloadId - download id
     */
    public static int removeDownloadById(long downloadId) {
    	return mDownloadManager.remove(downloadId);
    }
    
    /**
     * @return Cursor
     */
    public static Cursor queryAllDownloads() {
    	DownloadManager.Query baseQuery = new DownloadManager.Query();
        return mDownloadManager.query(baseQuery);
    }
    
    /**
     * @return Cursor
     */
    public static Cursor queryByDownloadId(long downloadId) {
    	DownloadManager.Query baseQuery = new DownloadManager.Query();
        return mDownloadManager.query(baseQuery.setFilterById(downloadId));
    }
    
    /**
     * Reads the cursor's current row, so the caller must position the cursor first. A null cursor
     * returns null, and any status other than 1, 2, 4, 8 or 16 gives "Unknown Information".
     */
    public static String statusMessage(Cursor c) {
		String msg = null;
		if (c != null) {
			switch (c.getInt(c.getColumnIndex("status"))) {
			case DownloadManager.STATUS_PENDING:
				msg = "Download pending";
				break;

			case DownloadManager.STATUS_RUNNING:
				msg = "Download in progress!";
				break;

			case DownloadManager.STATUS_PAUSED:
				msg = "Download paused";
				break;

			case DownloadManager.STATUS_SUCCESSFUL:
				msg = "Download successful";
				break;

			case DownloadManager.STATUS_FAILED:
				msg = "Download failed";
				break;

			default:
				msg = "Unknown Information";
				break;
			}
		}

		return msg;
	}
    

	/**
	 * Starts one download when run on executorService and returns its download id.
	 */
	public static class GetFileInfo implements Callable<Long> {

        private String url, version;
        private Boolean ishtml;
        private String pathDir;
        
        public GetFileInfo(final Context context,
                final String url,String updateVersion,boolean ishtml) {
            this.url = url;
            version=updateVersion;
            this.ishtml = ishtml;
        }

        @Override
        public Long call() {
            // This lowers the priority of the pooled thread itself; a cached pool reuses threads,
            // so later tasks on the same thread keep this priority.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            //路径
            String pathDir = StringUtil.getString4FortifyCheck(ExternalStorage
					.getSDCacheDir(FusionField.mAppContext, "apps").getAbsolutePath());
            
            // The destination is the "apps" cache directory itself, not a file inside it.
            Uri destinationUri = Uri.fromFile(new File(pathDir));
            
            WebAddress webAddress = new WebAddress(url);
            String webAddr = webAddress.toString();
            Uri new_uri = Uri.parse(webAddr);
            long downloadId;
            // For html downloads the new id is also stored as a string in the config's
            // html_downloadid.
            if(ishtml){
                  downloadId = OnDownloadStart(new_uri, destinationUri, version);
                  Log.e(TAG, "call() id=" + downloadId);
                  ConfigModel configModel = SQLiteUtils.getConfig();
                  configModel.html_downloadid = String.valueOf(downloadId);
                  SQLiteUtils.updateConfig(configModel);
            }else{
            	downloadId = onDownloadStartNoStream(new_uri, destinationUri, version);
            }
            
         
            return downloadId;
        }
    }
}
