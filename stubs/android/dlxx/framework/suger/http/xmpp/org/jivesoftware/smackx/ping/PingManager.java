/*
 * Keeps one manager per connection and only pings the service; unlike Smack's PingManager it never
 * answers the server's pings.
 */
package dlxx.framework.suger.http.xmpp.org.jivesoftware.smackx.ping;

import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.Connection;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.PacketCollector;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.filter.PacketIDFilter;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet.IQ;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet.Packet;

import java.util.Map;
import java.util.WeakHashMap;

/*
 * Stand-in for the vendored Smack XMPP client (stubs/android, see README): a small client over a
 * real socket with only the members the app calls.
 */
public class PingManager {

    private static final Map<Connection, PingManager> instances = new WeakHashMap<Connection, PingManager>();
    private final Connection connection;

    private PingManager(Connection connection) {
        this.connection = connection;
    }

    public static synchronized PingManager getInstanceFor(Connection connection) {
        PingManager manager = instances.get(connection);
        if (manager == null) {
            manager = new PingManager(connection);
            instances.put(connection, manager);
        }
        return manager;
    }

    /** XEP-0199 ping of the service; true when it answered. */
    public boolean pingMyServer() {
        IQ ping = new IQ() {
            public String getChildElementXML() {
                return "<ping xmlns=\"urn:xmpp:ping\"/>";
            }
        };
        ping.setTo(connection.getServiceName());
        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(ping.getPacketID()));
        try {
            connection.sendPacket(ping);
            // Waits a fixed 5000 ms, where Smack reads its reply timeout from SmackConfiguration.
            Packet reply = collector.nextResult(5000);
            return reply instanceof IQ && ((IQ) reply).getType() == IQ.Type.RESULT;
        } catch (IllegalStateException e) {
            return false;
        } finally {
            collector.cancel();
        }
    }
}
