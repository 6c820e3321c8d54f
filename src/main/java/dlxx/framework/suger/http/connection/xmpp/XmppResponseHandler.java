/*
 * Callback that receives PacketResponse objects, each holding a packet and a code.
 */
package dlxx.framework.suger.http.connection.xmpp;

public interface XmppResponseHandler {

	public void handleResponse(PacketResponse response);

}
