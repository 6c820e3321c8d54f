package dlxx.framework.suger.http.xmpp.org.jivesoftware.smack;

import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.filter.PacketFilter;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet.Packet;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/*
 * Stand-in for the vendored Smack XMPP client (stubs/android, see README): a small client over a
 * real socket with only the members the app calls.
 */
public class PacketCollector {

    private final Connection connection;
    private final PacketFilter filter;
    private final LinkedBlockingQueue<Packet> queue = new LinkedBlockingQueue<Packet>();

    PacketCollector(Connection connection, PacketFilter filter) {
        this.connection = connection;
        this.filter = filter;
    }

    void processPacket(Packet packet) {
        if (filter == null || filter.accept(packet)) {
            queue.add(packet);
        }
    }

    /** The next matching packet, or null after the timeout. */
    public Packet nextResult(long timeout) {
        try {
            return queue.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return null;
        }
    }

    public void cancel() {
        connection.collectors.remove(this);
    }
}
