/*
 * Base of the stub packets: gives each one an id and writes the shared id, to and from attributes
 * with XML escaping.
 */
package dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet;

import dlxx.framework.suger.http.connection.xmpp.model.XmppConnection;

import java.util.concurrent.atomic.AtomicLong;

/*
 * Stand-in for the vendored Smack XMPP client (stubs/android, see README): a small client over a
 * real socket with only the members the app calls.
 */
public abstract class Packet {

    private static final AtomicLong ids = new AtomicLong();

    /**
     * IDs are pkt plus a process-wide counter, such as pkt1 and pkt2, where Smack prefixes its
     * counter with a random string.
     */
    private String packetID = "pkt" + ids.incrementAndGet();
    private String to;
    private String from;
    private XMPPError error;
    private XmppConnection xmppConnection;

    public String getPacketID() {
        return packetID;
    }

    public void setPacketID(String packetID) {
        this.packetID = packetID;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public XMPPError getError() {
        return error;
    }

    public void setError(XMPPError error) {
        this.error = error;
    }

    /** The app's connection the packet arrived on. */
    public void setXmppConnection(XmppConnection xmppConnection) {
        this.xmppConnection = xmppConnection;
    }

    public abstract String toXML();

    /** id, to and from attributes. */
    protected String attributes() {
        StringBuilder buf = new StringBuilder();
        buf.append(" id=\"").append(escape(packetID)).append("\"");
        if (to != null) {
            buf.append(" to=\"").append(escape(to)).append("\"");
        }
        if (from != null) {
            buf.append(" from=\"").append(escape(from)).append("\"");
        }
        return buf.toString();
    }

    public static String escape(String value) {
        StringBuilder out = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
            case '&': out.append("&amp;"); break;
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            case '"': out.append("&quot;"); break;
            case '\'': out.append("&apos;"); break;
            default: out.append(c);
            }
        }
        return out.toString();
    }

    @Override
    public String toString() {
        return toXML();
    }
}
