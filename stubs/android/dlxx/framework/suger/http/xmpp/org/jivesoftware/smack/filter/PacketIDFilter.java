package dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.filter;

import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet.Packet;

/*
 * Stand-in for the vendored Smack XMPP client (stubs/android, see README): a small client over a
 * real socket with only the members the app calls.
 */
public class PacketIDFilter implements PacketFilter {

    private final String packetID;

    public PacketIDFilter(String packetID) {
        this.packetID = packetID;
    }

    public boolean accept(Packet packet) {
        return packetID.equals(packet.getPacketID());
    }
}
