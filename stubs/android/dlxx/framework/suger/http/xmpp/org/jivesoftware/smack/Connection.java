package dlxx.framework.suger.http.xmpp.org.jivesoftware.smack;

import android.util.Log;

import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.filter.PacketFilter;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet.Packet;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * Stand-in for the vendored Smack XMPP client (stubs/android, see README): a small client over a
 * real socket with only the members the app calls.
 */
public abstract class Connection {

    protected final ConnectionConfiguration config;
    final Collection<PacketCollector> collectors = new CopyOnWriteArrayList<PacketCollector>();
    final Map<PacketListener, PacketFilter> listeners = new ConcurrentHashMap<PacketListener, PacketFilter>();
    private final Collection<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();

    protected Connection(ConnectionConfiguration config) {
        this.config = config;
    }

    public abstract boolean isConnected();

    public abstract void connect() throws XMPPException;

    public abstract void disconnect();

    public abstract void login(String username, String password) throws XMPPException;

    public abstract void sendPacket(Packet packet);

    public abstract boolean isAuthenticated();

    public abstract String getConnectionID();

    /** Non-null once connected; the app only checks it against null. */
    public abstract Object getSASLAuthentication();

    public String getHost() {
        return config.host;
    }

    public String getServiceName() {
        return config.serviceName;
    }

    /** The live listener collection: the app adds to and clears it directly. */
    public Collection<ConnectionListener> getConnectionListeners() {
        return connectionListeners;
    }

    public void addPacketListener(PacketListener listener, PacketFilter filter) {
        listeners.put(listener, filter);
    }

    public void removePacketListener(PacketListener listener) {
        listeners.remove(listener);
    }

    public PacketCollector createPacketCollector(PacketFilter filter) {
        PacketCollector collector = new PacketCollector(this, filter);
        collectors.add(collector);
        return collector;
    }

    /** Hands a received packet to the collectors and listeners; one listener's failure ends no delivery. */
    protected void deliver(Packet packet) {
        for (PacketCollector collector : collectors) {
            collector.processPacket(packet);
        }
        for (Map.Entry<PacketListener, PacketFilter> entry : listeners.entrySet()) {
            if (entry.getValue() == null || entry.getValue().accept(packet)) {
                try {
                    entry.getKey().processPacket(packet);
                } catch (RuntimeException e) {
                    Log.w("Connection", "packet listener failed: " + e);
                }
            }
        }
    }
}
