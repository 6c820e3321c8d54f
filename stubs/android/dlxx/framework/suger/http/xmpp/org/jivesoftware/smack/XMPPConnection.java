/*
 * Opens a real socket, sends the stream header and waits for the server's stream features, then
 * logs in with a single jabber:iq:auth set; a daemon reader thread parses incoming message and iq
 * stanzas and hands them to the collectors and listeners. Unlike Smack, it negotiates no TLS, SASL
 * or compression, whatever the configuration says.
 */
package dlxx.framework.suger.http.xmpp.org.jivesoftware.smack;

import android.util.Log;
import android.util.Xml;

import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.filter.PacketIDFilter;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet.IQ;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet.Message;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet.Packet;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet.XMPPError;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.provider.IQProvider;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.provider.ProviderManager;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/*
 * Stand-in for the vendored Smack XMPP client (stubs/android, see README): a small client over a
 * real socket with only the members the app calls.
 */
public class XMPPConnection extends Connection {

    private static final String TAG = "XMPPConnection";
    static final long REPLY_TIMEOUT = 10000;

    private Socket socket;
    private Writer writer;
    private volatile boolean connected;
    private volatile boolean authenticated;
    private volatile boolean closing;
    private String connectionID;

    public XMPPConnection(ConnectionConfiguration config) {
        super(config);
    }

    @Override
    public synchronized void connect() throws XMPPException {
        if (connected) {
            return;
        }
        final CountDownLatch features = new CountDownLatch(1);
        try {
            closing = false;
            socket = new Socket();
            socket.connect(new InetSocketAddress(config.host, config.port), (int) REPLY_TIMEOUT);
            writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
            final XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            Thread reader = new Thread("Smack Packet Reader") {
                public void run() {
                    read(parser, socket, features);
                }
            };
            reader.setDaemon(true);
            reader.start();
            write("<stream:stream to=\"" + Packet.escape(config.serviceName)
                    + "\" xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\""
                    + " version=\"1.0\">");
            if (!features.await(REPLY_TIMEOUT, TimeUnit.MILLISECONDS) || connectionID == null) {
                throw new XMPPException(new XMPPError(504, "remote-server-timeout"));
            }
            connected = true;
        } catch (XMPPException e) {
            close();
            throw e;
        } catch (Exception e) {
            close();
            throw new XMPPException("XMPPError connecting to " + config.host + ":" + config.port, e);
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isAuthenticated() {
        return authenticated;
    }

    @Override
    public String getConnectionID() {
        return connected ? connectionID : null;
    }

    @Override
    public Object getSASLAuthentication() {
        // Returns the connection itself where Smack returns its SASL authentication object, so
        // only the app's null check holds.
        return this;
    }

    /** Non-SASL login (jabber:iq:auth) with resource "Smack". */
    @Override
    public void login(String username, String password) throws XMPPException {
        if (!connected) {
            throw new XMPPException("Not connected to server.");
        }
        final String child = "<query xmlns=\"jabber:iq:auth\"><username>"
                + Packet.escape(username.toLowerCase()) + "</username><password>"
                + Packet.escape(password) + "</password><resource>Smack</resource></query>";
        IQ auth = new IQ() {
            public String getChildElementXML() {
                return child;
            }
        };
        auth.setType(IQ.Type.SET);
        // Smack's non-SASL login first asks the server which fields it accepts and may send a
        // digest; this stub skips that query and sends the plain password in one set.
        IQ reply = request(auth);
        if (reply.getType() == IQ.Type.ERROR) {
            throw new XMPPException(reply.getError());
        }
        authenticated = true;
    }

    /** Sends the iq and waits for its answer. */
    IQ request(IQ request) throws XMPPException {
        PacketCollector collector = createPacketCollector(new PacketIDFilter(request.getPacketID()));
        try {
            sendPacket(request);
            Packet reply = collector.nextResult(REPLY_TIMEOUT);
            if (!(reply instanceof IQ)) {
                throw new XMPPException("No response from the server.");
            }
            return (IQ) reply;
        } finally {
            collector.cancel();
        }
    }

    @Override
    public void sendPacket(Packet packet) {
        if (!connected) {
            throw new IllegalStateException("Not connected to server.");
        }
        try {
            write(packet.toXML());
        } catch (Exception e) {
            Log.w(TAG, "send failed: " + e);
        }
    }

    @Override
    public void disconnect() {
        if (!connected) {
            return;
        }
        closing = true;
        try {
            write("<presence type=\"unavailable\"/></stream:stream>");
        } catch (Exception ignored) {
        }
        close();
        for (ConnectionListener listener : getConnectionListeners()) {
            listener.connectionClosed();
        }
    }

    private synchronized void write(String xml) throws Exception {
        if (config.debuggerEnabled) {
            Log.d(TAG, "SENT: " + xml);
        }
        writer.write(xml);
        writer.flush();
    }

    private void close() {
        connected = false;
        authenticated = false;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception ignored) {
        }
    }

    // ------------------------------------------------------------------ reading

    private void read(XmlPullParser parser, Socket mySocket, CountDownLatch features) {
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                event = parser.next();
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (name.equals("stream:stream")) {
                        connectionID = parser.getAttributeValue(null, "id");
                    } else if (name.equals("stream:features")) {
                        skip(parser);
                        features.countDown();
                    } else if (name.equals("message")) {
                        received(parseMessage(parser));
                    } else if (name.equals("iq")) {
                        received(parseIQ(parser));
                    } else {
                        skip(parser);
                    }
                } else if (event == XmlPullParser.END_TAG
                        && parser.getName().equals("stream:stream")) {
                    break;
                }
            }
            throw new Exception("Connection closed by the server");
        } catch (Exception e) {
            features.countDown();
            if (closing || socket != mySocket) {
                return;
            }
            boolean wasConnected = connected;
            // On a read failure the stub only closes and calls connectionClosedOnError; it never
            // reconnects or calls reconnectingIn, unlike Smack's reconnection manager.
            close();
            if (wasConnected) {
                for (ConnectionListener listener : getConnectionListeners()) {
                    listener.connectionClosedOnError(e);
                }
            }
        }
    }

    private void received(Packet packet) {
        if (config.debuggerEnabled) {
            Log.d(TAG, "RCV: " + packet.toXML());
        }
        deliver(packet);
    }

    private Message parseMessage(XmlPullParser parser) throws Exception {
        Message message = new Message();
        readAttributes(parser, message);
        String type = parser.getAttributeValue(null, "type");
        if (type != null) {
            message.setType(Message.Type.valueOf(type));
        }
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("body")) {
                    message.setBody(parser.nextText());
                } else if (Arrays.asList(Message.FIELDS).contains(name)) {
                    message.setField(name, parser.nextText());
                } else {
                    skip(parser);
                }
            } else if (event == XmlPullParser.END_TAG && parser.getName().equals("message")) {
                return message;
            }
        }
    }

    private IQ parseIQ(XmlPullParser parser) throws Exception {
        String id = parser.getAttributeValue(null, "id");
        String from = parser.getAttributeValue(null, "from");
        String to = parser.getAttributeValue(null, "to");
        IQ.Type type = IQ.Type.valueOf(parser.getAttributeValue(null, "type").toUpperCase());
        IQ iq = null;
        XMPPError error = null;
        String child = null;
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                String namespace = parser.getAttributeValue(null, "xmlns");
                IQProvider provider = ProviderManager.getInstance().getIQProvider(name, namespace);
                if (name.equals("error")) {
                    String code = parser.getAttributeValue(null, "code");
                    skip(parser);
                    // Only the numeric code is kept and the condition is always "error" here,
                    // whereas Smack parses the condition element and its text.
                    error = new XMPPError(code == null ? 0 : Integer.parseInt(code), "error");
                } else if (provider != null) {
                    iq = provider.parseIQ(parser);
                } else {
                    child = name + "#" + namespace;
                    skip(parser);
                }
            } else if (event == XmlPullParser.END_TAG && parser.getName().equals("iq")) {
                break;
            }
        }
        if (type == IQ.Type.GET && "ping#urn:xmpp:ping".equals(child)) {
            IQ pong = empty();
            pong.setPacketID(id);
            pong.setTo(from);
            pong.setType(IQ.Type.RESULT);
            sendPacket(pong);
        }
        if (iq == null) {
            iq = empty();
        }
        iq.setPacketID(id);
        iq.setFrom(from);
        iq.setTo(to);
        iq.setType(type);
        iq.setError(error);
        return iq;
    }

    private static IQ empty() {
        return new IQ() {
            public String getChildElementXML() {
                return null;
            }
        };
    }

    private static void readAttributes(XmlPullParser parser, Packet packet) {
        packet.setPacketID(parser.getAttributeValue(null, "id"));
        packet.setFrom(parser.getAttributeValue(null, "from"));
        packet.setTo(parser.getAttributeValue(null, "to"));
    }

    /** Skips the element the parser is on, up to its end tag. */
    private static void skip(XmlPullParser parser) throws Exception {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }
}
