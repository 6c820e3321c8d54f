package dlxx.framework.suger.http.xmpp.org.jivesoftware.smack;

/*
 * Stand-in for the vendored Smack XMPP client (stubs/android, see README): a small client over a
 * real socket with only the members the app calls.
 */
public class ConnectionConfiguration {

    final String host;
    final int port;
    final String serviceName;
    boolean saslAuthenticationEnabled = true;
    boolean compressionEnabled = false;
    boolean debuggerEnabled = false;

    public ConnectionConfiguration(String host, int port, String serviceName) {
        this.host = host;
        this.port = port;
        this.serviceName = serviceName;
    }

    /** Only non-SASL (jabber:iq:auth) login is offered, which is what the app asks for. */
    public void setSASLAuthenticationEnabled(boolean enabled) {
        saslAuthenticationEnabled = enabled;
    }

    public void setCompressionEnabled(boolean enabled) {
        compressionEnabled = enabled;
    }

    /** The debugger logs every stanza sent and received. */
    public void setDebuggerEnabled(boolean enabled) {
        debuggerEnabled = enabled;
    }
}
