package dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet;

/*
 * Stand-in for the vendored Smack XMPP client (stubs/android, see README): a small client over a
 * real socket with only the members the app calls.
 */
public class Presence extends Packet {

    public enum Type {
        available, unavailable
    }

    private final Type type;

    public Presence(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toXML() {
        return "<presence" + attributes()
                + (type == Type.available ? "" : " type=\"" + type + "\"") + "/>";
    }
}
