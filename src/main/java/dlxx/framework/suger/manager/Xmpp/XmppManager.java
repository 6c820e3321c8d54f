/*
 * Runs XMPP login for the app and reports the result to registered listeners. Callers post
 * credentials through login(). That queues a message on the XmppHandler for the connection in
 * FusionField.currentConnection, and that handler's looper thread runs xmppLogin. xmppLogin checks
 * the input and the network, connects, registers or reuses the account, logs in, and sends one
 * XmppResponse to every listener. initXmppManager must run first, because it creates the listener
 * list that the callback methods lock on and the per-connection handler map that the send helpers
 * read. All of this state lives in one lazily created instance.
 */
package dlxx.framework.suger.manager.Xmpp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import dlxx.framework.suger.http.connection.xmpp.XmppListener;
import dlxx.framework.suger.http.connection.xmpp.XmppResponse;
import dlxx.framework.suger.http.connection.xmpp.model.XmppConnection;
import dlxx.framework.suger.http.connection.xmpp.model.XmppEvent;
import dlxx.framework.suger.http.connection.xmpp.model.XmppResponseCode;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.Connection;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.XMPPException;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smackx.ping.PingManager;
import dlxx.framework.suger.service.XmppService;
import dlxx.framework.suger.util.CommonUtil;
import dlxx.framework.suger.util.FusionField;
import dlxx.framework.suger.util.Logger;
import dlxx.framework.suger.util.XmppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class XmppManager implements XmppInterface{
	private final String TAG = "DLXmppManager";
	
	private static final int LOGIN_FAIL_TRY_LIMIT = 5;
	private static final long LOGIN_FAIL_TRY_TIME = 2000;
	
	/**
	 * Stays null until initXmppManager runs. It is also the lock object for registering,
	 * unregistering and notifying listeners, so those calls need initXmppManager to have run.
	 */
	private ArrayList<XmppListener> xmppListeners;
	private static XmppManager instance;
	private int count;
	
	/**
	 * Holds one handler per XmppConnection value, each bound to that connection's handler thread
	 * from XmppService.
	 */
	private Map<XmppConnection, XmppHandler> xmppConnHandlers = null;
	private XmppManager(){}
	
	/**
	 * Creates the instance lazily on the first call, and every later call returns that same
	 * object.
	 */
	public static XmppManager getInstance(){
		if(instance == null)
			instance = new XmppManager();
		return instance;
	}
	
	/**
	 * Calling this again does no harm, because an existing list or map is kept as it is rather
	 * than rebuilt.
	 */
	public void initXmppManager(){
		if (xmppListeners == null)
			xmppListeners = new ArrayList<XmppListener>();
		if (xmppConnHandlers == null) {
			xmppConnHandlers = new HashMap<XmppConnection, XmppHandler>();
			for (XmppConnection connection : XmppConnection.values()) {
				// The handler gets its looper from the connection's XmppService thread, so queued
				// login work runs there and not on the caller's thread.
				XmppHandler handler = new XmppHandler(XmppService
						.getXmppHandlerThread(connection).getLooper(),
						connection);
				xmppConnHandlers.put(connection, handler);
			}
		}
	}
	
	/**
	 * The method is synchronized on the manager, so logins queued on different connection threads
	 * run one at a time. The result is never returned; it goes out only through notifyAllCallback.
	 */
	public synchronized void xmppLogin(String username,String password){
		Log.e(TAG, "xmppLogin() +++");
		// Refreshes FusionField.isNetworkConnected so the network check below sees the current
		// state.
		initNetworkState();
		XmppResponse response = new XmppResponse();
		response.setEvent(XmppEvent.EVENT_LOGIN);
		// The response starts as SUCCESS, and each failing branch overwrites it.
		response.setResponseCode(XmppResponseCode.SUCCESS);
		// Empty input is rejected before any connection attempt; for example ("user", "") gives
		// BAD_REQUEST.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			response.setResponseCode(XmppResponseCode.BAD_REQUEST);
		} else if (!FusionField.isNetworkConnected) {
			response.setResponseCode(XmppResponseCode.NO_NETWORK);
		} else {
			if (XmppConnectionManager.getInstance().connectToServer()) {// 连接服务器成功
				// 先检查是否已经登录Xmpp
				if (XmppConnectionManager.getInstance().isLogin()) {
					Logger.d("Has already logined ....");
					notifyAllCallback(response);
					return;
				}
				// 注册
				try {
					// Registration is always tried first, and its result decides whether to log in
					// as a new account or as an existing one.
					XmppUtil.RegisterResponse registerResp = XmppUtil.register(username, password);
					Log.e(TAG, "registerResp="+registerResp);
					if (registerResp == XmppUtil.RegisterResponse.REGISTER_SUCCESSFUL) {// 注册成功，则登录
						XmppResponseCode loginResult = XmppConnectionManager
								.getInstance().login(username, password);
						Log.e(TAG, "loginResult="+loginResult);
						// Only NOT_AUTH counts as failure; any other login result is treated as
						// logged in.
						if (XmppResponseCode.NOT_AUTH == loginResult) {
							response.setResponseCode(XmppResponseCode.FAIL);
						} else {
							// 登陆成功后注册通道信息
							XmppUtil.registerChannel("2", username);
							// After login the channel is registered, then presence is sent, then
							// the server is pinged through PingManager on the current connection.
							XmppUtil.sendPresence();
							PingManager pingManager = PingManager.getInstanceFor(XmppConnectionManager.getInstance().getConnection());
							pingManager.pingMyServer();
							response.setResponseCode(XmppResponseCode.SUCCESS);
						}
					} else if (registerResp == XmppUtil.RegisterResponse.REGISTER_ALREADY) {
						// 注册过，尝试登录
						XmppResponseCode loginResult = XmppConnectionManager.getInstance().login(username, password);
						Log.e(TAG, "loginResult="+loginResult);
						// This branch handles an existing account the same way: NOT_AUTH becomes
						// FAIL, and any other result runs channel registration, presence and ping.
						if (XmppResponseCode.NOT_AUTH == loginResult) {
							response.setResponseCode(XmppResponseCode.FAIL);
						} else {
							// 登陆成功后注册通道信息
							XmppUtil.registerChannel("2", username);
							XmppUtil.sendPresence();
							PingManager pingManager = PingManager.getInstanceFor(XmppConnectionManager.getInstance().getConnection());
							pingManager.pingMyServer();
							response.setResponseCode(XmppResponseCode.SUCCESS);
						}
					}
				} catch (XMPPException e) {
					// An XMPPException from registration, login or the follow-up steps turns into
					// FAIL.
					Log.e("xmpp", "xmppLogin() XMPPException="+e.toString());
					response.setResponseCode(XmppResponseCode.FAIL);
				}
			} else {
				// This is reached when connectToServer returns false.
				Log.e("xmpp", "xmppLogin() XmppResponseCode.FAIL");
				response.setResponseCode(XmppResponseCode.FAIL);
			}
		}
		Log.e("xmpp", "notifyAllCallback() event=" + response.getEvent() + ",resCode=" + response.getResponseCode());
		// Every path except the already-logged-in shortcut reaches this single notification.
		notifyAllCallback(response);
	}
	
	/**
	 * Disconnects only when a connection exists and is currently connected.
	 */
	private void disConnect() {
		Connection xmppConn = XmppConnectionManager.getInstance()
				.getConnection();
		if (xmppConn != null && xmppConn.isConnected()) {
			xmppConn.disconnect();
		}
	}
	
	/**
	 * Sends to the handler of FusionField.currentConnection.
	 */
	private void sendHandlerMsg(int what, Object obj) {
		sendHandlerMsg(what, obj, FusionField.currentConnection);
	}
	
	private void sendHandlerDelayedMsg(int what, Object obj, long time) {
		sendHandlerDelayedMsg(what, obj, FusionField.currentConnection, time);
	}
	
	private void sendHandlerDelayedMsg(int what, Object obj,
			XmppConnection connection, long time) {
		// The message is dropped silently when initXmppManager has not run or the connection has
		// no handler.
		if (xmppConnHandlers == null) {
			return;
		}
		XmppHandler handler = xmppConnHandlers.get(connection);
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage(what, obj);
		// The delay is in milliseconds from now, and the message runs on that connection's handler
		// thread.
		handler.sendMessageDelayed(msg, time);
	}
	
	private void sendHandlerMsg(int what, Object obj,
			XmppConnection connection) {
		if (xmppConnHandlers == null) {
			return;
		}
		XmppHandler handler = xmppConnHandlers.get(connection);
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage(what, obj);
		handler.sendMessage(msg);
	}
	
	@Override
	public void login(String username, String password) {
		// Index 0 holds the username and index 1 the password; XmppHandler unpacks them in that
		// order.
		String[] nameAndPwd = { username, password };
		// Returns at once; the outcome arrives later through the listeners.
		sendHandlerMsg(XmppHandler.XMPP_LOGIN, nameAndPwd);
	}
	
	private void notifyAllCallback(final XmppResponse response) {
		// Listeners run on the calling thread while the list lock is held. They are called from a
		// copy of the list, so one that registers or unregisters inside handleEvent changes only
		// the next notification.
		synchronized (xmppListeners) {
			for (XmppListener listener : new ArrayList<XmppListener>(xmppListeners)) {
				listener.handleEvent(response);
			}
		}
	}

	@Override
	public void registerCallback(XmppListener listener) {
		// A listener already in the list is not added twice.
		synchronized (xmppListeners) {
			if (!xmppListeners.contains(listener)) {
				xmppListeners.add(listener);
			}
		}
	}

	@Override
	public void unRegisterCallback(XmppListener listener) {
		synchronized (xmppListeners) {
			// Unregistering a listener that is not in the list does nothing.
			if (xmppListeners.contains(listener)) {
				xmppListeners.remove(listener);
			}
		}
	}
	
	/**
	 * Runs queued login requests on one connection's looper thread and passes them to xmppLogin.
	 */
	private class XmppHandler extends Handler{
		public static final int XMPP_LOGIN = 1;
		private XmppConnection connection;
		
		public XmppHandler(Looper looper,XmppConnection connection){
			super(looper);
			this.connection = connection;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message code other than XMPP_LOGIN is ignored.
			switch(msg.what){
			case XMPP_LOGIN:
				String[] mNameAndPassword = (String[]) msg.obj;
				xmppLogin(mNameAndPassword[0], mNameAndPassword[1]);
				break;
			}
		}
	}
	
	/**
	 * Called at the start of every xmppLogin, and it can also be called from outside.
	 */
	public void initNetworkState() {
		FusionField.isNetworkConnected = CommonUtil.checkNetWorkStatus(FusionField.mAppContext);
	}
}
