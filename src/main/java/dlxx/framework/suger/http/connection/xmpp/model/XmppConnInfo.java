/*
 * Mutable, public bundle of the state for one XMPP connection: its configuration, the connection
 * itself, a packet listener with its filter, the current state and an auth-timeout flag. The
 * fields start as null, NO_CONNECTION and false.
 */
package dlxx.framework.suger.http.connection.xmpp.model;

import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.ConnectionConfiguration;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.PacketListener;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.XMPPConnection;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.filter.PacketFilter;

public class XmppConnInfo {
	// connect to server associate
	public ConnectionConfiguration connConfig = null;
	public XMPPConnection xmppConn = null;
	public PacketListener packetListener = null;
	public PacketFilter packetFilter = null;

	public XmppConnectionState mConnstate = XmppConnectionState.NO_CONNECTION;
	public boolean bAuthTimeout = false;

}
