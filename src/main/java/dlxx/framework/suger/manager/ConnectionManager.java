/*
 * Collects remote XMPP listeners under string keys and passes incoming events and messages to them
 * on one background thread. Callers get the shared instance from getInstance, set credentials with
 * setLoginNamePassword, then call init, which starts the dispatcher thread and the XmppService.
 * NotifyEvent and NotifyMsg only post work to that thread; DispatcherHandler later walks
 * mListeners and calls each matching listener. Listeners are added and removed at any time through
 * the ConnectionContext methods, and the concurrent map lets them change while a dispatch is
 * running.
 */
package dlxx.framework.suger.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import dlxx.framework.suger.http.connection.xmpp.XmppResponse;
import dlxx.framework.suger.service.XmppService;
import dlxx.framework.suger.util.FusionField;
import dlxx.framework.suger.util.XmppUtil;
import dlxx.xmpp.IXmppEventListener;
import dlxx.xmpp.IXmppMessageListener;
import dlxx.xmpp.MessageModel;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @describe   管理XMPP事件和消息监听器，并在后台线程中把事件和消息分发给已注册的监听器
 * 
 */

public class ConnectionManager {
	private final String TAG = getClass().getSimpleName();
	private static ConnectionManager sInstance = null;
	/**
	 * Static, so every instance shares one dispatcher thread and handler; they stay null until
	 * init runs for the first time.
	 */
	private static HandlerThread mHandlerThread;
	private static DispatcherHandler mDispatcherHandler;
	/**
	 * Keys are the caller's package-and-class strings. ConcurrentHashMap iterators are weakly
	 * consistent, so registering or removing a listener during a dispatch never throws
	 * ConcurrentModificationException.
	 */
	public ConcurrentHashMap<String, ConnectionContext> mListeners = new ConcurrentHashMap<String, ConnectionContext>();
	private String mLoginUsr;
	private String mLoginPwd;
	
	/**
	 * Values for Message.what, telling handleMessage which branch to take.
	 */
	final private int DISPATCH_MESSAGE = 1;
	final private int DISPATCH_EVENT = 2;
	
	public ConnectionManager(){
		 
	}
	/**
	 * init must already have run, otherwise mDispatcherHandler is null and the post fails; the
	 * response is only queued here and is delivered later on the dispatcher thread.
	 */
	public void NotifyEvent( XmppResponse res) {
		Log.e(TAG,"NotifyEvent() process="+XmppUtil.getCurProcessName(FusionField.mAppContext));
		Log.e(TAG,"NotifyEvent() mDispatcherHandler="+mDispatcherHandler);
		Log.e(TAG,"NotifyEvent() res="+res);
		mDispatcherHandler.sendMessage(Message.obtain(mDispatcherHandler,DISPATCH_EVENT ,res));
		
    }
	public void NotifyMsg( MessageModel msg) {
		Log.e(TAG,"NotifyMsg() process="+XmppUtil.getCurProcessName(FusionField.mAppContext));
		Log.e(TAG,"NotifyMsg() mDispatcherHandler="+mDispatcherHandler);
		Log.e(TAG,"NotifyMsg() msg="+msg);
		mDispatcherHandler.sendMessage(Message.obtain(mDispatcherHandler,DISPATCH_MESSAGE ,msg));
    }
	public void setLoginNamePassword( String usr, String pwd ) {
		mLoginUsr = usr;
		mLoginPwd = pwd;
	}
	/**
	 * If the key is already registered, the existing context is kept and the new listeners and
	 * msgType are ignored; to replace them, call removeConnectionContext first.
	 */
	public void addConnectionContext( String strPackageClass, 
			IXmppEventListener eventListener,IXmppMessageListener msgListener,int msgType){
		
		ConnectionContext mConnectionContext;
		
		if(mListeners.containsKey(strPackageClass)){
			mConnectionContext = mListeners.get(strPackageClass);
		}else{
			mConnectionContext = new ConnectionContext(eventListener,msgListener,msgType);
		}
		mListeners.put( strPackageClass, mConnectionContext );
	}
	public void removeConnectionContext( String strPackageClass){
		mListeners.remove( strPackageClass );
	}
	/**
	 * Matches by substring, so a key is removed whenever strPackage appears anywhere in it, not
	 * only as a prefix.
	 */
	public void removeAllConnectionContext(String strPackage){
		
		Iterator<String> iter = mListeners.keySet().iterator();
		String strPackageClass;
		while (iter.hasNext()) {
			strPackageClass = iter.next();
			if(strPackageClass.contains(strPackage)){
				iter.remove();
			}
		}

	}
	public class ConnectionContext {
		public IXmppEventListener mEventListener;
		public IXmppMessageListener mMsgListener;
		public int mMsgType;
		
		public ConnectionContext(IXmppEventListener eventListener,IXmppMessageListener msgListener, int msgType){
			mEventListener = eventListener;
			mMsgListener = msgListener;
			mMsgType = msgType;
			
			
		}
		
	} 

	/**
	 * The context argument is not used; the instance is built lazily with a double check under the
	 * class lock.
	 */
	public static ConnectionManager getInstance( Context context ){
		if(sInstance != null){
			return sInstance;
		}
		synchronized (ConnectionManager.class) {
			if (sInstance == null) {
				sInstance = new ConnectionManager();
			}
		} 
		return sInstance;
	}
	
	/**
	 * Calling it again does not start a second thread, but it does call startService again. The
	 * credentials are copied into XmppService's static fields before the service starts, so
	 * setLoginNamePassword has to come first or the service sees whatever values those fields held
	 * before.
	 */
	public void init(Context context){
	
		
       
       
       Log.e(TAG,"init() process="+XmppUtil.getCurProcessName(FusionField.mAppContext));
       if(mHandlerThread == null){
	        
    	   mHandlerThread = new HandlerThread("DispatcherHandler",Process.THREAD_PRIORITY_BACKGROUND);
    	   mHandlerThread.start();
    	   mDispatcherHandler = new DispatcherHandler(mHandlerThread.getLooper());
       }
       Log.e(TAG,"init() mDispatcherHandler="+mDispatcherHandler);
       Intent intent = new Intent(context, XmppService.class);
       XmppService.xmppUsr = mLoginUsr;
       XmppService.xmppPwd = mLoginPwd;
       
	   context.startService(intent);
	}
	
	
	/**
	 * Runs on the HandlerThread's looper, so listener callbacks run one at a time, in the order
	 * they were posted, away from the caller's thread.
	 */
	private class DispatcherHandler extends Handler {

        public DispatcherHandler(Looper looper) {
            super(looper);
        }

         
        @Override
        public void handleMessage(Message inputMessage) {
        	
        	ConnectionContext mConnectionContext;
        	IXmppEventListener listener;
        	IXmppMessageListener msglistener;
        	Iterator<String> iter = mListeners.keySet().iterator();
            String key;
            XmppResponse mXmppResponse = null;
            MessageModel mMessageModel = null;
      		
            switch (inputMessage.what) {
                // A message goes only to contexts whose mMsgType equals msg_type; for example, a
                // model with msg_type 3 skips a context registered with 3's neighbour 2.
                case DISPATCH_MESSAGE:
                	
                    mMessageModel = (MessageModel)inputMessage.obj;
                    
                    Log.e(TAG,"DISPATCH_MESSAGE msg title="+mMessageModel.msg_title );
                    Log.e(TAG,"DISPATCH_MESSAGE mListeners.size()="+mListeners.size() );
                    while (iter.hasNext()) {
                    	
                        key = iter.next();
                        Log.e(TAG,"DISPATCH_MESSAGE key="+key );
                        mConnectionContext = mListeners.get(key);
		                if (mConnectionContext != null) {
		            		msglistener = mConnectionContext.mMsgListener;
		            		Log.e(TAG,"DISPATCH_MESSAGE listener="+msglistener );
		            		Log.e(TAG,"DISPATCH_MESSAGE mMessageModel.msg_type="+mMessageModel.msg_type );
		            		Log.e(TAG,"DISPATCH_MESSAGE mConnectionContext.mMsgType="+mConnectionContext.mMsgType );
		            		if (msglistener != null && mMessageModel.msg_type == mConnectionContext.mMsgType) {
		            			
		            			// A RemoteException is logged and the loop carries on, so one dead
		            			// remote listener does not stop delivery to the others.
		            			try {
		            				msglistener.onMsg( mMessageModel );
								} catch (RemoteException e) {
									Log.e(TAG,"DISPATCH_MESSAGE RemoteException="+e.toString() );
								}
		            		}
		            	}
                    }
                    
                    break;
                // Every context with an event listener gets the event, with no type filter; the
                // event and response code are sent as enum ordinals, so both sides must list their
                // enum constants in the same order.
                case DISPATCH_EVENT:
                	 Iterator<String> iterEvent = mListeners.keySet().iterator();
                
                	 while (iterEvent.hasNext()) {
                		 key = iterEvent.next();
                		 mConnectionContext = mListeners.get(key);
			               if (mConnectionContext != null) {
			               		listener = mConnectionContext.mEventListener;
			               		mXmppResponse = (XmppResponse)inputMessage.obj;
			               		if (listener != null) {
			               			try {
									listener.onEvent( mXmppResponse.getEvent().ordinal(),mXmppResponse.getResponseCode().ordinal());
									} catch (RemoteException e) {
										Log.e(TAG,"DISPATCH_MESSAGE RemoteException="+e.toString() );
									}
			               		}
			               	}
                	 	}
                     break;
            }
        }

        
    }

}
