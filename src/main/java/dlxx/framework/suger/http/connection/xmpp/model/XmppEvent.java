/*
 * Event kinds an XmppResponse can carry: connecting to the server and logging in.
 */
package dlxx.framework.suger.http.connection.xmpp.model;

public enum XmppEvent {
	EVENT_CONNECT_TO_SERVER, EVENT_LOGIN
	;

}
