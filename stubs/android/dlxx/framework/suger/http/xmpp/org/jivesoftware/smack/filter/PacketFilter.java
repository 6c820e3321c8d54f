package dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.filter;

import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet.Packet;

/*
 * Stand-in for the vendored Smack XMPP client (stubs/android, see README): a small client over a
 * real socket with only the members the app calls.
 */
public interface PacketFilter {

    boolean accept(Packet packet);
}
