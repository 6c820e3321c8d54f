/*
 * Runs an XMPP-like server on a port the OS picks on 127.0.0.1. A daemon thread accepts sockets
 * and starts one thread per Session. Each Session pull-parses the client's stream: it answers iq
 * stanzas, relays message stanzas to other users, and skips everything else. Sessions, receipts
 * and channel registrations live in concurrent lists, which the public getters return as copies,
 * while accounts and login counts are guarded by the PushServer lock. A session's user is set only
 * after a jabber:iq:auth request whose type is not get and whose password matches, and push and
 * route deliver only to sessions with that user.
 */
package backend;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the push (XMPP) server, on loopback: stream, in-band registration (XEP-0077),
 * non-SASL login (jabber:iq:auth), presence, ping, the app's channel registration
 * (answered with registerinfo/returnmark insertSuccess) and message receipts, routing of message
 * stanzas between users, and {@link #push}, which sends a message to a connected user as the
 * backend's console would. Accounts and what it received are kept in memory.
 */
public class PushServer {

	private final ServerSocket serverSocket;
	private final String domain;
	private final Map<String, String> accounts = new HashMap<String, String>();
	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
	private final List<String> receipts = new CopyOnWriteArrayList<String>();
	private final List<String> channels = new CopyOnWriteArrayList<String>();
	private final Map<String, Integer> logins = new HashMap<String, Integer>();
	private final AtomicInteger ids = new AtomicInteger();

	public PushServer(String domain) throws IOException {
		this.domain = domain;
		serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread("push-accept") {
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Session session = new Session(serverSocket.accept());
						sessions.add(session);
						new Thread("push-session") {
							public void run() {
								session.run();
							}
						}.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int port() {
		return serverSocket.getLocalPort();
	}

	public void stop() {
		try {
			serverSocket.close();
		} catch (IOException ignored) {
		}
		dropConnections();
	}

	/** Closes every client socket, as a network failure would. */
	public void dropConnections() {
		for (Session session : sessions) {
			session.close();
		}
	}

	/** The user names logged in now. */
	public List<String> online() {
		List<String> users = new ArrayList<String>();
		for (Session session : sessions) {
			if (session.user != null) {
				users.add(session.user);
			}
		}
		return users;
	}

	public synchronized int logins(String user) {
		Integer n = logins.get(user);
		return n == null ? 0 : n;
	}

	/** "channel/user" of each channel registration. */
	public List<String> channels() {
		return new ArrayList<String>(channels);
	}

	/** The pkid of each receipt received. */
	public List<String> receipts() {
		return new ArrayList<String>(receipts);
	}

	/**
	 * Sends a push message to a logged-in user: the fields become child elements of the message
	 * (subjectType, pkid, title, ...). False when the user is not online.
	 */
	public boolean push(String user, String body, Map<String, String> fields) {
		StringBuilder xml = new StringBuilder("<message id=\"push" + ids.incrementAndGet()
				+ "\" from=\"push@" + domain + "\" to=\"" + user + "@" + domain + "\" type=\"normal\">");
		xml.append("<body>").append(escape(body)).append("</body>");
		for (Map.Entry<String, String> field : fields.entrySet()) {
			xml.append('<').append(field.getKey()).append('>').append(escape(field.getValue()))
					.append("</").append(field.getKey()).append('>');
		}
		xml.append("</message>");
		boolean sent = false;
		for (Session session : sessions) {
			if (user.equals(session.user)) {
				session.send(xml.toString());
				sent = true;
			}
		}
		return sent;
	}

	/** A field map in the given order, for {@link #push}. */
	public static Map<String, String> fields(String... keyValues) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	private class Session {
		final Socket socket;
		Writer writer;
		volatile String user;

		Session(Socket socket) {
			this.socket = socket;
		}

		synchronized void send(String xml) {
			try {
				writer.write(xml);
				writer.flush();
			} catch (Exception e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}

		void run() {
			try {
				writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
				XmlPullParser parser = Xml.newPullParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				parser.setInput(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				while (true) {
					int event = parser.next();
					if (event == XmlPullParser.END_DOCUMENT) {
						break;
					}
					if (event == XmlPullParser.END_TAG && parser.getName().equals("stream:stream")) {
						send("</stream:stream>");
						break;
					}
					if (event != XmlPullParser.START_TAG) {
						continue;
					}
					String name = parser.getName();
					if (name.equals("stream:stream")) {
						send("<?xml version='1.0'?><stream:stream xmlns='jabber:client'"
								+ " xmlns:stream='http://etherx.jabber.org/streams' id='s"
								+ ids.incrementAndGet() + "' from='" + domain + "' version='1.0'>"
								+ "<stream:features><register xmlns='http://jabber.org/features/iq-register'/>"
								+ "<auth xmlns='http://jabber.org/features/iq-auth'/></stream:features>");
					} else if (name.equals("iq")) {
						iq(parser);
					} else if (name.equals("message")) {
						route(parser);
					} else {
						skip(parser);
					}
				}
			} catch (Exception e) {
				// the client went away
			} finally {
				sessions.remove(this);
				close();
			}
		}

		/** Reads the iq's children into a map (first level: element -> text or xmlns). */
		private void iq(XmlPullParser parser) throws Exception {
			String id = parser.getAttributeValue(null, "id");
			String type = parser.getAttributeValue(null, "type");
			Map<String, String> values = new HashMap<String, String>();
			String xmlns = null;
			String last = null;
			int depth = 1;
			while (depth > 0) {
				int event = parser.next();
				if (event == XmlPullParser.START_TAG) {
					depth++;
					last = parser.getName();
					if (depth == 2) {
						xmlns = parser.getAttributeValue(null, "xmlns");
					}
					values.put(last, "");
				} else if (event == XmlPullParser.TEXT && last != null) {
					values.put(last, parser.getText());
				} else if (event == XmlPullParser.END_TAG) {
					depth--;
					last = null;
				}
			}
			send(answer(id, type, xmlns, values));
		}

		private String answer(String id, String type, String xmlns,
				Map<String, String> v) {
			String result = "<iq type='result' id='" + id + "'";
			if ("jabber:iq:register".equals(xmlns)) {
				synchronized (PushServer.this) {
					if (accounts.containsKey(v.get("username").toLowerCase())) {
						return "<iq type='error' id='" + id + "'><error code='409' type='cancel'>"
								+ "<conflict xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>";
					}
					accounts.put(v.get("username").toLowerCase(), v.get("password"));
				}
				return result + "/>";
			}
			if ("jabber:iq:auth".equals(xmlns)) {
				if ("get".equals(type)) {
					return result + "><query xmlns='jabber:iq:auth'><username/><password/>"
							+ "<resource/></query></iq>";
				}
				String name = v.get("username");
				synchronized (PushServer.this) {
					String password = accounts.get(name);
					if (password == null || !password.equals(v.get("password"))) {
						return "<iq type='error' id='" + id + "'><error code='401' type='auth'>"
								+ "<not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>";
					}
					logins.put(name, logins(name) + 1);
				}
				user = name;
				return result + "/>";
			}
			if ("urn:xmpp:ping".equals(xmlns)) {
				return result + "/>";
			}
			if (user != null && v.containsKey("channel")) {
				channels.add(v.get("channel") + "/" + v.get("username"));
				return result + "><registerinfo><returnmark>insertSuccess</returnmark>"
						+ "</registerinfo></iq>";
			}
			if (user != null && v.containsKey("pkid")) {
				receipts.add(v.get("pkid"));
				return result + "><query><flg>1</flg><time>" + System.currentTimeMillis()
						+ "</time><type>" + v.get("type") + "</type><replypkid>" + v.get("pkid")
						+ "</replypkid><bodyType>" + v.get("bodytype") + "</bodyType></query></iq>";
			}
			if (user == null) {
				return "<iq type='error' id='" + id + "'><error code='401' type='auth'/></iq>";
			}
			return result + "/>";
		}

		/** A message from this user to another: passed on to the addressee's sessions. */
		private void route(XmlPullParser parser) throws Exception {
			String to = parser.getAttributeValue(null, "to");
			StringBuilder inner = new StringBuilder();
			int depth = 1;
			while (depth > 0) {
				int event = parser.next();
				if (event == XmlPullParser.START_TAG) {
					depth++;
					inner.append('<').append(parser.getName()).append('>');
				} else if (event == XmlPullParser.TEXT) {
					inner.append(escape(parser.getText()));
				} else if (event == XmlPullParser.END_TAG) {
					depth--;
					if (depth > 0) {
						inner.append("</").append(parser.getName()).append('>');
					}
				}
			}
			if (user == null || to == null) {
				return;
			}
			String addressee = to.contains("@") ? to.substring(0, to.indexOf('@')) : to;
			for (Session session : sessions) {
				if (addressee.equals(session.user)) {
					session.send("<message from='" + user + "@" + domain + "' to='" + to
							+ "' type='normal'>" + inner + "</message>");
				}
			}
		}

		private void skip(XmlPullParser parser) throws Exception {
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
}
