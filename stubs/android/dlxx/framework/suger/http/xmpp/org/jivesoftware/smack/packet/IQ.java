package dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet;

/*
 * Stand-in for the vendored Smack XMPP client (stubs/android, see README): a small client over a
 * real socket with only the members the app calls.
 */
public abstract class IQ extends Packet {

    public enum Type {
        GET, SET, RESULT, ERROR;

        public String toString() {
            return name().toLowerCase();
        }
    }

    private Type type = Type.GET;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /** The children of the iq element. */
    public abstract String getChildElementXML();

    @Override
    public String toXML() {
        String child = getChildElementXML();
        return "<iq" + attributes() + " type=\"" + type + "\">" + (child == null ? "" : child)
                + "</iq>";
    }
}
