/*
 * Callback that receives an XmppResponse for each XMPP event it is given.
 */
package dlxx.framework.suger.http.connection.xmpp;

public interface XmppListener {

	void handleEvent(XmppResponse event);
}
