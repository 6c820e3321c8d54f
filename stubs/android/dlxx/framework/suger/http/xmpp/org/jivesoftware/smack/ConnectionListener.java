package dlxx.framework.suger.http.xmpp.org.jivesoftware.smack;

/*
 * Stand-in for the vendored Smack XMPP client (stubs/android, see README): a small client over a
 * real socket with only the members the app calls.
 */
public interface ConnectionListener {

    void connectionClosed();

    void connectionClosedOnError(Exception e);

    void reconnectingIn(int seconds);

    void reconnectionSuccessful();

    void reconnectionFailed(Exception e);
}
