/*
 * Names the XMPP connection kinds; GUEST is the only one.
 */
package dlxx.framework.suger.http.connection.xmpp.model;

public enum XmppConnection {
	GUEST
}
