/*
 * Pairs a Smack Packet with an XmppResponseCode, and adds the packet to the event and code fields
 * it inherits from XmppResponse.
 */
package dlxx.framework.suger.http.connection.xmpp;

import dlxx.framework.suger.http.connection.xmpp.model.XmppResponseCode;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet.Packet;

public class PacketResponse extends XmppResponse {
	private Packet packet = null;

	public PacketResponse(Packet packet, XmppResponseCode responseCode) {
		this.responseCode = responseCode;
		this.packet = packet;
	}

	public Packet getPacket() {
		return packet;
	}

	public void setPacket(Packet packet) {
		this.packet = packet;
	}

	public String toString() {
		StringBuffer buff = new StringBuffer("DLPacketResponse: ");
		buff.append("responseCode: " + responseCode);
		// Logs only the packet's class, or null when there is no packet, and not the packet's
		// contents.
		buff.append(",packet: " + (packet != null ? packet.getClass() : null));
		return buff.toString();
	}
}
