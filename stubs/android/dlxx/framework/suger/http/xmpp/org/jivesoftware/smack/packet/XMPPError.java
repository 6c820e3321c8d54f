package dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet;

/*
 * Stand-in for the vendored Smack XMPP client (stubs/android, see README): a small client over a
 * real socket with only the members the app calls.
 */
public class XMPPError {

    private final int code;
    private final String condition;

    public XMPPError(int code, String condition) {
        this.code = code;
        this.condition = condition;
    }

    public int getCode() {
        return code;
    }

    public String getCondition() {
        return condition;
    }

    @Override
    public String toString() {
        return condition + "(" + code + ")";
    }
}
