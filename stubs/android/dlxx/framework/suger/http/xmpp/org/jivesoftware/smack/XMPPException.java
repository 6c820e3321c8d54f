package dlxx.framework.suger.http.xmpp.org.jivesoftware.smack;

import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet.XMPPError;

/*
 * Stand-in for the vendored Smack XMPP client (stubs/android, see README): a small client over a
 * real socket with only the members the app calls.
 */
public class XMPPException extends Exception {

    private XMPPError error;

    public XMPPException(String message) {
        super(message);
    }

    public XMPPException(String message, Throwable cause) {
        super(message, cause);
    }

    public XMPPException(XMPPError error) {
        super(error.toString());
        this.error = error;
    }

    public XMPPError getXMPPError() {
        return error;
    }
}
