/*
 * Hosts the XMPP connection as an Android service for UI processes. The AIDL binder forwards
 * listener registration to ConnectionManager and starts a login when the network is up. onCreate
 * initializes XmppManager, reads the network state, registers this service as the XmppListener,
 * logs in if the network is connected, then registers a network-change receiver. handleEvent
 * forwards every response to ConnectionManager; a FAIL response also clears the connection and, if
 * the network is still up, posts a message whose handler calls reconnect(). reconnect runs one
 * daemon thread that sleeps with growing delays and retries login until logged in, offline, or
 * given up.
 */
package dlxx.framework.suger.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import dlxx.framework.R;
import dlxx.framework.suger.http.connection.xmpp.XmppListener;
import dlxx.framework.suger.http.connection.xmpp.XmppResponse;
import dlxx.framework.suger.http.connection.xmpp.model.XmppConnection;
import dlxx.framework.suger.http.connection.xmpp.model.XmppConnectionState;
import dlxx.framework.suger.http.connection.xmpp.model.XmppResponseCode;
import dlxx.framework.suger.manager.ConnectionManager;
import dlxx.framework.suger.manager.Xmpp.XmppConnectionManager;
import dlxx.framework.suger.manager.Xmpp.XmppManager;
import dlxx.framework.suger.reciver.ConnectionChangeReceiver;
import dlxx.framework.suger.util.CommonUtil;
import dlxx.framework.suger.util.FusionField;
import dlxx.framework.suger.util.Logger;
import dlxx.framework.suger.util.XmppUtil;
import dlxx.xmpp.IAidlService;
import dlxx.xmpp.IXmppEventListener;
import dlxx.xmpp.IXmppMessageListener;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc XMPP服务
 */

public class XmppService extends Service implements XmppListener {
	/** The context. */
	private Context mContext;
	private static final String TAG = "DLXmppService";
	private static final long CONN_TRY_INTERVAL_TIME = 2000L;
	private static final int START_BD_WHAT = 1001;
	private static final int TRY_COUNT = 5;

	/**
	 * Shared credentials read by both the binder login path and the reconnect thread; they start
	 * null and are passed on as they stand.
	 */
	public static String xmppUsr = null;
	public static String xmppPwd = null;
	/**
	 * Set in onCreate; until then getInstance returns null.
	 */
	public static XmppService instance = null;

	/**
	 * Lazily built map holding one HandlerThread per XmppConnection value, created and repaired
	 * only inside the synchronized static creator.
	 */
	private static Map<XmppConnection, HandlerThread> xmppHandlerThreads = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind receives the same stub instance.
		return mBinder;
	}

	/**
	 * 界面进程登记监听、请求登录的接口，交给ConnectionManager
	 */
	private final IAidlService.Stub mBinder = new IAidlService.Stub() {
		@Override
		public void addConnectionContext(String strPackageClass, IXmppEventListener eventListener,
				IXmppMessageListener msgListener, int msgType) {
			ConnectionManager.getInstance(XmppService.this).addConnectionContext(strPackageClass,
					eventListener, msgListener, msgType);
		}

		@Override
		public void removeConnectionContext(String strPackageClass) {
			ConnectionManager.getInstance(XmppService.this).removeConnectionContext(strPackageClass);
		}

		@Override
		public void removeAllConnectionContext(String strPackage) {
			ConnectionManager.getInstance(XmppService.this).removeAllConnectionContext(strPackage);
		}

		@Override
		public void initXmppConnection() {
			// Uses the last recorded network flag; when it is false the call does nothing.
			if (FusionField.isNetworkConnected) {
				XmppUtil.connectToXmppServer(xmppUsr, xmppPwd);
			}
		}
	};

	public XmppService() {
		Logger.i(TAG, "DLXmppService");
	}

	public static XmppService getInstance() {
		if (instance == null) {
			Logger.i(TAG, "DLXmppService is not create");
		}

		return instance;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.i("xmpp", "xmppService onDestroy");

		// 注销广播接收器
		if (mConnectionChangeReceiver != null) {

			// unregisterReceiver throws if the receiver is not registered; the exception is only
			// printed so teardown finishes.
			try {
				unregisterReceiver(mConnectionChangeReceiver);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		Log.e(TAG, "onCreate() process=" + XmppUtil.getCurProcessName(mContext));
		// Order matters below: initNetworkState must set the shared flag before the login check
		// reads it, and the callback is registered before connecting so events from that login
		// reach handleEvent.
		instance = this;

		// 初始化XmppManager
		XmppManager.getInstance().initXmppManager();
		// 初始化网络状态
		initNetworkState();
		// 设置Xmpp监听
		setXmppListener();

		if (FusionField.isNetworkConnected) {
			// 登陆xmpp服务器中
			XmppUtil.connectToXmppServer(xmppUsr, xmppPwd);
		}

		// Kept in a field so onDestroy can unregister the same receiver.
		mConnectionChangeReceiver = new ConnectionChangeReceiver();
		// 注册广播接收器，监听网络变化
		registerReceiver(mConnectionChangeReceiver,
				ConnectionChangeReceiver.getIntentFilter());

	}

	/**
	 * 设置(为了获取推送消息 登陆、连接服务器失败等消息) 发送类消息时 没设置，详细见XmppController 添加异常监听
	 */
	private void setXmppListener() {
		XmppManager.getInstance().registerCallback(this);
	}

	/**
	 * 获取HandlerThread
	 * 
	 * @param connection
	 * @return
	 */
	public static HandlerThread getXmppHandlerThread(XmppConnection connection) {
		// The repair pass runs on every call, so the returned thread has been started and is alive
		// at that moment.
		createAndStartXmppHandlerThread();
		return xmppHandlerThreads.get(connection);
	}

	/**
	 * 创建并启动xmpp HandlerThread
	 */
	private synchronized static void createAndStartXmppHandlerThread() {
		// On first use every enum value gets its own started thread, all named "syit".
		if (xmppHandlerThreads == null) {
			xmppHandlerThreads = new HashMap<XmppConnection, HandlerThread>();
			for (XmppConnection connection : XmppConnection.values()) {
				HandlerThread xmppHandlerThread = new HandlerThread("syit");
				xmppHandlerThread.start();
				xmppHandlerThreads.put(connection, xmppHandlerThread);
			}
		} else {
			for (XmppConnection connection : XmppConnection.values()) {
				HandlerThread xmppHandlerThread = xmppHandlerThreads
						.get(connection);
				if (xmppHandlerThread != null) {
					if (!xmppHandlerThread.isAlive()) {
						// A thread that has ended cannot be started again: replace it.
						xmppHandlerThread = new HandlerThread("syit");
						xmppHandlerThread.start();
						xmppHandlerThreads.put(connection, xmppHandlerThread);
					}
				}
			}
		}
	}

	/**
	 * 初始化网络状态
	 */
	public void initNetworkState() {
		// Writes the static flag that the binder, onCreate, handleEvent and isReconnectionAllowed
		// all read.
		FusionField.isNetworkConnected = CommonUtil.checkNetWorkStatus(mContext);
	}

	/** xmpp重连 sucessfull */
	public static final int TOAST_RECONN_SUC = 200;
	/** xmpp连接失败 */
	public static final int TOAST_CONN_FAIL = 100;

	/**
	 * Maps the public toast codes to handler codes: showToast(100) sends 1002 and shows the
	 * connection-exception toast. An unknown type leaves what at 0, which the handler's switch
	 * ignores.
	 */
	public void showToast(int toastType) {
		int what = 0;
		switch (toastType) {
		case TOAST_CONN_FAIL:
			what = XMPP_CONN_EXC_WHAT;
			break;
		case TOAST_RECONN_SUC:
			what = XMPP_RECONN_SUC;
			break;
		default:
			break;
		}
		mHandler.sendEmptyMessage(what);
	}

	// =======================handle self message start=======================
	protected static final int XMPP_CONN_EXC_WHAT = 1002;
	protected static final int XMPP_RECONN_SUC = 1003;
	protected static final int XMPP_CONN_FAIL_WHAT = 1004;

	/**
	 * A Handler built without a Looper binds to the thread that creates the service, so the toasts
	 * and the start of reconnect run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case XMPP_CONN_EXC_WHAT:
				Toast.makeText(FusionField.mAppContext,
						getString(R.string.xmpp_conn_exce), Toast.LENGTH_SHORT)
						.show();
				break;
			case XMPP_RECONN_SUC:
				Toast.makeText(FusionField.mAppContext,
						getString(R.string.xmpp_reconn_suc), Toast.LENGTH_SHORT)
						.show();
				break;
			case XMPP_CONN_FAIL_WHAT:
				// 重新登陆
				reconnect();
				break;
			default:
				break;
			}
		}
	};

	// =================xmpp状态变化监听事件 start===============
	@Override
	public void handleEvent(XmppResponse response) {
		Log.e(TAG, "handleEvent() process="
				+ XmppUtil.getCurProcessName(mContext));
		XmppResponseCode res = response.getResponseCode();
		Log.e(TAG, "handleEvent() getResponseCode=" + res);
		Log.e(TAG, "handleEvent() getEvent=" + response.getEvent());

		switch (res) {
		case FAIL:// 网络断開時
			XmppConnectionState connectionState = XmppConnectionManager.getInstance()
					.getConnState();
			if (connectionState != null &&
			/**
			 * 当处于嵌套连接的时候。login的连接状态为null，等到连接状态切换的时候收不到状态的变化
			 * 此处为排除嵌套链接的时候
			 */
			connectionState != XmppConnectionState.NET_IS_NESTED) {
				// 清除连接资源
				XmppConnectionManager.getInstance().clearConn();
				// 获取当前网络状态
				initNetworkState();
				// The state is re-read first, so no reconnect starts when the failure came from
				// losing the network.
				if (FusionField.isNetworkConnected) {
					mHandler.sendEmptyMessage(XMPP_CONN_FAIL_WHAT);
				}
			}
			break;
		default:
			break;

		}

		if (response != null) {
			ConnectionManager cm = ConnectionManager.getInstance(this);
			if (cm != null) {
				// Every event, FAIL or not, is passed on to the registered UI listeners.
				cm.NotifyEvent(response);
			}
		}
	}

	// ====================xmpp广播接收器 start====================
	private ConnectionChangeReceiver mConnectionChangeReceiver;

	// ====================xmpp重连操作 start ===================
	private boolean done;
	/**
	 * Counts login attempts made by the running thread; set back to 0 when its loop exits.
	 */
	private int tries;
	/**
	 * Base delay in seconds that timeDelay scales.
	 */
	private int randomBase = 10;
	private Thread reconnectionThread;
	private long mTime = 15000;

	public void reconnect() {
		// Clearing the flag lets a new reconnect run after an earlier give-up.
		this.done = false;
		if (isReconnectionAllowed()) {
			// Since there is no thread running, creates a new one to attempt
			// the reconnection.
			// avoid possible duplicate attempts
			if (reconnectionThread == null || !reconnectionThread.isAlive()) {
				reconnectionThread = new Thread() {

					private int attempts = 0;

					/**
					 * Returns the number of seconds until the next reconnection
					 * attempt.
					 * 
					 * @return the number of seconds until the next reconnection
					 *         attempt.
					 */
					private int timeDelay() {
						// Attempts 1–7 wait 10 s, attempts 8–13 wait 30 s, and later attempts wait
						// 10*6*5 = 300 s.
						attempts++;
						if (attempts > 13) {
							return randomBase * 6 * 5; // 5 minutes
						} else if (attempts > 7) {

							return randomBase * 3; // 30 seconds
						} else {
							return randomBase; // 10 seconds
						}
					}

					public void run() {
						// Keeps trying until logged in, the network is lost
						// or the attempts are given up
						while (isReconnectionAllowed()) {
							// Find how much time we should wait until the next
							// reconnection
							int remainingSeconds = timeDelay();
							// Converts seconds to milliseconds, e.g. 30 becomes 30000.
							long mTime = remainingSeconds * 1000;
							// 程序循环时间改成指定时间
							try {

								// After an interrupt the exception is printed and the loop goes
								// straight on to the check.
								Thread.sleep(mTime);
								Logger.d("xmpp", "remaining "
										+ remainingSeconds
										+ " seconds start reconect");
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							// Re-checked after the sleep, because login or network loss may have
							// happened during the wait.
							if (isReconnectionAllowed()) {
								Logger.d("xmpp", "try " + ++tries
										+ " count connect server...");
								// The 20th attempt is still made, but setting done ends the loop
								// afterwards. If every check passes, the sleeps before it total
								// 70+180+2100 = 2350 s, about 39 minutes.
								if (tries == 20) { // 半个小时试不到连接 就直接放弃
									done = true;
									Logger.d("xmpp", "重连半个多小时后自动放弃");
								}
								XmppUtil.gotoLoginXmpp(xmppUsr, xmppPwd);
							}
						}
						// Resetting both fields lets the next reconnect call start a fresh thread
						// with a fresh count.
						tries = 0;
						reconnectionThread = null;
					}
				};
				reconnectionThread.setName("asmack Reconnection Manager");
				// A daemon thread does not keep the process alive on its own.
				reconnectionThread.setDaemon(true);
				reconnectionThread.start();

			}

		}

	}

	/**
	 * Returns true while reconnecting has not been given up, the network is
	 * connected and the xmpp session is not logged in.
	 * 
	 * @return true if the reconnection mechanism is allowed.
	 */
	private boolean isReconnectionAllowed() {
		// Example: done false, network connected and not logged in gives true; a successful login
		// or a network drop makes it false and ends the retry loop.
		return !done
				&& (FusionField.isNetworkConnected && !XmppConnectionManager
						.getInstance().isLogin());
	}

}
