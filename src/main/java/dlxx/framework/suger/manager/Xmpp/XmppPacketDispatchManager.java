/*
 * Routes an incoming XMPP packet to the manager that handles its kind. getProcessModule classifies
 * the packet: only a Message with a non-empty subject type counts as MESSAGE, and every other
 * packet is NONE. A MESSAGE packet is wrapped with its response code in a PacketResponse and
 * handed to MessageManager. Null packets and packets with no handler are dropped.
 */
package dlxx.framework.suger.manager.Xmpp;

import android.text.TextUtils;
import android.util.Log;

import dlxx.framework.suger.http.connection.xmpp.PacketResponse;
import dlxx.framework.suger.http.connection.xmpp.XmppResponseHandler;
import dlxx.framework.suger.http.connection.xmpp.model.XmppResponseCode;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet.Message;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet.Packet;
import dlxx.framework.suger.manager.MessageManager;

public class XmppPacketDispatchManager {

	public static final String TAG = "XmppPacketDispatch";

	private enum Module {
		MESSAGE, LOGIN, NONE
	}

	public static void dispatchResponse(Packet packet,
			XmppResponseCode responseCode) {
		if (packet == null) {
			return;
		}
		Module module = getProcessModule(packet);
		Log.e(TAG, "dispatchResponse() module="+module);
		XmppResponseHandler handler = null;
		switch (module) {
		case MESSAGE:
			handler = MessageManager.getInstance();
			break;
		case LOGIN:
			// No handler is set for LOGIN, so such a packet falls through to the early return.
			break;
		default:
			break;
		}
		if (module == Module.NONE || handler == null) {
			return;
		}
		PacketResponse res = new PacketResponse(packet, responseCode);
		handler.handleResponse(res);
	}

	/**
	 * Non-Message packets, and Messages with an empty or null subject type, are classified as
	 * NONE.
	 */
	private static Module getProcessModule(Packet packet) {
		Module module = Module.NONE;
		if (packet instanceof Message) {
			Message msg = (Message) packet;
			if (!TextUtils.isEmpty(msg.getSubjectType())) {// 表明是聊天消息
				return Module.MESSAGE;
			}
		}
		return module;
	}
}
