package dlxx.framework.suger.http.xmpp.org.xbill.DNS;

import java.util.EventListener;

/**
 * An interface to a listener for the results of asynchronous queries.
 *
 */

public interface ResolverListener extends EventListener {
/**
 * Called when a response has been received.  If this method throws, the
 * containing object's behavior is undefined.
 * @param id An identifier, returned from sendAsync()
 */
public void receiveMessage(Object id, Message m);

/**
 * Called when an exception is thrown during asynchronous I/O.
 * @param id An identifier, returned from sendAsync()
 */
public void handleException(Object id, Exception e);

}
