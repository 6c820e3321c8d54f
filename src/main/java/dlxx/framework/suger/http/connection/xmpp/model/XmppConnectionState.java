/*
 * Lifecycle states for an XMPP connection; XmppConnInfo starts at NO_CONNECTION.
 */
package dlxx.framework.suger.http.connection.xmpp.model;

public enum XmppConnectionState {
	NO_CONNECTION, CONNECTION_INIT, CONNECTING, CONNECTED, DISCONNECTED, NET_IS_NESTED;

}
