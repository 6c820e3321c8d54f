/*
 * Static entry points for the push service. On the service side, connectToXmppServer, register,
 * registerChannel and replyMessagePacket drive the connection held by XmppConnectionManager, and
 * the two register calls share request, which sends an IQ and waits for the reply with the
 * matching packet ID. On the UI side, connectXmppProxy binds the push service and the listener
 * methods forward through iservice. The static block registers the custom IQ providers once, when
 * the class first loads.
 */
package dlxx.framework.suger.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.text.TextUtils;

import dlxx.framework.suger.http.xmpp.com.syit.packet.RegisterUserInfoPacket;
import dlxx.framework.suger.http.xmpp.com.syit.packet.ReplyMessagePacket;
import dlxx.framework.suger.http.xmpp.com.syit.provider.BDLocationInfoProvider;
import dlxx.framework.suger.http.xmpp.com.syit.provider.RegisterUserInfoProvider;
import dlxx.framework.suger.http.xmpp.com.syit.provider.UpdateLoginDeviceProvider;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.Connection;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.PacketCollector;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.XMPPException;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.filter.PacketIDFilter;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet.IQ;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet.Message;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet.Packet;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet.Presence;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.provider.ProviderManager;
import dlxx.framework.suger.http.connection.xmpp.model.XmppResponseCode;
import dlxx.framework.suger.manager.ConnectionManager;
import dlxx.framework.suger.manager.Xmpp.XmppConnectionManager;
import dlxx.framework.suger.manager.Xmpp.XmppManager;
import dlxx.framework.suger.mode.AccountModel;
import dlxx.framework.suger.reciver.XmppStartArbitReceiver;
import dlxx.framework.suger.service.XmppService;
import dlxx.xmpp.IAidlService;
import dlxx.xmpp.IXmppEventListener;
import dlxx.xmpp.IXmppMessageListener;

/**
 * 推送的公共入口：界面进程经iservice登记监听，服务进程用其余方法登录和收发
 */
public class XmppUtil {

	private static final String TAG = "XmppUtil";
	private static final long REPLY_TIMEOUT = 10000;

	/**
	 * Stays null until assigned from outside this class; while it is null the listener and init
	 * methods return without calling it.
	 */
	public static IAidlService iservice;

	public enum RegisterResponse {
		REGISTER_SUCCESSFUL, REGISTER_ALREADY
	}

	static {
		ProviderManager providers = ProviderManager.getInstance();
		// Maps these child element names, with an empty namespace, to their parsers in the shared
		// provider registry.
		providers.addIQProvider("registerinfo", "", new RegisterUserInfoProvider());
		providers.addIQProvider("loginmsg", "", new UpdateLoginDeviceProvider());
		providers.addIQProvider("query", "", new BDLocationInfoProvider());
	}

	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Matches this process's pid among running processes; if none matches or the list is
		// unavailable, the package name, which is the default main process name, is returned.
		if (am != null && am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return context.getPackageName();
	}

	/**
	 * 登录推送服务器。帐号为空时用最后登录帐号的nameCode，没有帐号时用设备号；密码同帐号
	 */
	public static void connectToXmppServer(String username, String password) {
		// An empty username triggers the fallback: the last account is stored in
		// FusionField.loginUser even when null, and the given password is replaced by the chosen
		// username.
		if (TextUtils.isEmpty(username)) {
			AccountModel account = SQLiteUtils.getLastLoginAccounts();
			FusionField.loginUser = account;
			username = account != null && !TextUtils.isEmpty(account.nameCode) ? account.nameCode
					: DeviceUtil.getDeviceId();
			password = username;
		}
		XmppConnectionManager.getInstance().initConnection();
		XmppManager.getInstance().login(username, password);
	}

	public static void gotoLoginXmpp(String username, String password) {
		connectToXmppServer(username, password);
	}

	/**
	 * 在已连接、未登录的流上注册帐号（XEP-0077）；帐号已存在时返回REGISTER_ALREADY
	 */
	public static RegisterResponse register(String username, String password) throws XMPPException {
		// Packet.escape keeps characters such as < and & in the credentials from breaking the XML.
		final String child = "<query xmlns=\"jabber:iq:register\"><username>"
				+ Packet.escape(username) + "</username><password>" + Packet.escape(password)
				+ "</password></query>";
		IQ request = new IQ() {
			public String getChildElementXML() {
				return child;
			}
		};
		request.setType(IQ.Type.SET);
		IQ reply = request(request);
		if (reply.getType() != IQ.Type.ERROR) {
			return RegisterResponse.REGISTER_SUCCESSFUL;
		}
		// Error code 409 is the conflict error for an existing username; any other error is thrown
		// with the server's error attached.
		if (reply.getError() != null && reply.getError().getCode() == 409) {
			return RegisterResponse.REGISTER_ALREADY;
		}
		throw new XMPPException(reply.getError());
	}

	/**
	 * 登记推送通道，服务器返回insertSuccess时为true
	 */
	public static boolean registerChannel(String channel, String user) throws XMPPException {
		RegisterUserInfoPacket packet = new RegisterUserInfoPacket();
		packet.setChannel(channel);
		packet.setUsername(user);
		IQ reply = request(packet);
		// A reply of another IQ type, such as a plain error, counts as failure rather than an
		// exception.
		return reply instanceof RegisterUserInfoPacket && ((RegisterUserInfoPacket) reply).isSuccessful();
	}

	public static void sendPresence() {
		Connection connection = XmppConnectionManager.getInstance().getConnection();
		if (connection != null && connection.isConnected()) {
			connection.sendPacket(new Presence(Presence.Type.available));
		}
	}

	/**
	 * 消息回执
	 */
	public static void replyMessagePacket(Message msg) throws XMPPException {
		ReplyMessagePacket packet = new ReplyMessagePacket();
		// The receipt carries the message's pkid, its subject type as msgType and its message type
		// as bodyType.
		packet.setPkid(msg.getPkid());
		packet.setMsgType(msg.getSubjectType());
		packet.setBodyType(msg.getMessageType());
		XmppResponseCode code = XmppConnectionManager.getInstance().sendPacket(packet);
		// Any result other than SUCCESS becomes an exception, so callers cannot miss an unsent
		// receipt.
		if (code != XmppResponseCode.SUCCESS) {
			throw new XMPPException("reply not sent: " + code);
		}
	}

	private static IQ request(IQ request) throws XMPPException {
		Connection connection = XmppConnectionManager.getInstance().getConnection();
		if (connection == null || !connection.isConnected()) {
			throw new XMPPException("Not connected to server.");
		}
		// The collector, filtered on this request's packet ID, is created before sending so a fast
		// reply cannot arrive unobserved.
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(request
				.getPacketID()));
		try {
			connection.sendPacket(request);
			// nextResult returns null after 10 seconds without a reply, and null fails the IQ
			// check, giving the no-response exception.
			Packet reply = collector.nextResult(REPLY_TIMEOUT);
			if (!(reply instanceof IQ)) {
				throw new XMPPException("No response from the server.");
			}
			return (IQ) reply;
		} finally {
			// Cancelling removes the collector from the connection on every path, including
			// timeouts and errors.
			collector.cancel();
		}
	}

	// ------------------------------------------------------------------ 界面进程

	private static String contextKey(Context context) {
		// Keyed by package and class name, so two live instances of the same Activity class share
		// one key.
		return context.getPackageName() + "/" + context.getClass().getName();
	}

	public static void addXmppListener(Context context, IXmppMessageListener msgListener,
			IXmppEventListener eventListener, int msgType) {
		if (iservice == null) {
			Logger.w(TAG, "addXmppListener: service not bound");
			return;
		}
		try {
			iservice.addConnectionContext(contextKey(context), eventListener, msgListener, msgType);
		} catch (RemoteException e) {
			Logger.e(TAG, "addXmppListener: " + e);
		}
	}

	public static void removeXmppListener(Context context) {
		if (iservice == null) {
			return;
		}
		try {
			iservice.removeConnectionContext(contextKey(context));
		} catch (RemoteException e) {
			Logger.e(TAG, "removeXmppListener: " + e);
		}
	}

	public static void initXmppConnection() {
		if (iservice == null) {
			return;
		}
		try {
			iservice.initXmppConnection();
		} catch (RemoteException e) {
			Logger.e(TAG, "initXmppConnection: " + e);
		}
	}

	/**
	 * 启动推送服务的分发器并绑定仲裁出的推送服务
	 */
	public static void connectXmppProxy(Context context, ServiceConnection connection) {
		ConnectionManager.getInstance(context).init(context);
		Intent intent = new Intent();
		// Targets XmppService by class name inside whichever package getTopPackageName returns, so
		// the bound service may belong to another installed app.
		intent.setClassName(XmppStartArbitReceiver.getTopPackageName(), XmppService.class.getName());
		// BIND_AUTO_CREATE starts the service if it is not already running; results arrive through
		// the given ServiceConnection.
		context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}
}
