package dlxx.framework.suger.http.xmpp.org.xbill.DNS;

/**
 * An invalid DNS TTL code was specified
 *
 */

public class InvalidTTLException extends IllegalArgumentException {



public
InvalidTTLException(long ttl) {
	// The rejected TTL is kept only in the message text.
	super("Invalid DNS TTL: " + ttl);
}

}
