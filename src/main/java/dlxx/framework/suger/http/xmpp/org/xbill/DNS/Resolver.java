package dlxx.framework.suger.http.xmpp.org.xbill.DNS;

import java.io.IOException;
import java.util.List;

/**
 * An interface to an entity that can send messages and receive responses.
 * The most common form of a Resolver will send the message to a server
 * and wait for a response, but other forms are possible.
 *
 */

public interface Resolver {

/**
 * Sets the port to communicate with on the server
 * @param port The port to send messages to
 */
public void setPort(int port);

/**
 * Enables or disables TCP transport.  By default, this is disabled (UDP is
 * used).
 * @param flag If true, TCP will be used.  Otherwise, UDP will be used.
 */
public void setTCP(boolean flag);

/**
 * Controls IGNORETC.  By default, this is disabled, meaning that retries
 * over TCP will happen automatically (UDP->TCP).
 * @param flag If true, the TC bit will be ignored.  Otherwise, messages
 * with the TC bit set will be resent over TCP.
 */
public void setIgnoreTruncation(boolean flag);

/**
 * Sets the EDNS version to use on outgoing messages
 * @param version The EDNS version to use.  0 indicates EDNS0, -1 indicates
 * no EDNS.
 */
public void setEDNS(int version);

/**
 * Sets the EDNS information for outgoing messages.
 * @param version The EDNS version of the message
 * @param payloadSize The maximum UDP response payload size the sender is
 * willing to accept.
 * @param flags EDNS flags
 * @param options A list of EDNS options to send.  This should either be
 * null or a list of OPTRecord.Option objects.
 */
public void setEDNS(int version, int payloadSize, int flags, List options);

/**
 * Adds a TSIG key which is used to sign messages for authentication.
 * @param key The key, or null for no authentication
 * @see TSIG
 */
public void setTSIGKey(TSIG key);

/**
 * Set the timeout until a response is received.  If the Resolver times out,
 * an IOException will be thrown from send().
 * @throws IllegalArgumentException The time is invalid.
 */
public void setTimeout(int secs, int msecs);

/**
 * Set the timeout until a response is received.  If the Resolver times out,
 * an IOException will be thrown from send().
 * @throws IllegalArgumentException The time is invalid.
 */
public void setTimeout(int secs);

/**
 * Sends a message and waits for a response.
 * @param query The query to send.
 * @return The response
 */
Message send(Message query) throws IOException;

/**
 * Asynchronously sends a message, and returns an identifier for the
 * request.  On completion, the given {@link ResolverListener} will be
 * notified.
 * @param query The query to send.
 * @param listener The listener to notify of the result.
 * @return An identifier, which is passed to the ResolverListener's methods.
 */
public Object sendAsync(final Message query, final ResolverListener listener);

}
