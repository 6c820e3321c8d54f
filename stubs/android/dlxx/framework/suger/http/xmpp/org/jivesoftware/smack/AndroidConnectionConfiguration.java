package dlxx.framework.suger.http.xmpp.org.jivesoftware.smack;

/*
 * Stand-in for the vendored Smack XMPP client (stubs/android, see README): a small client over a
 * real socket with only the members the app calls.
 */
public class AndroidConnectionConfiguration extends ConnectionConfiguration {

    public AndroidConnectionConfiguration(String host, int port, String serviceName) {
        super(host, port, serviceName);
    }
}
