package dlxx.framework.suger.http.xmpp.org.xbill.DNS;

/**
 * An invalid DNS type code was specified
 *
 * @see Type
 */

public class InvalidTypeException extends IllegalArgumentException {



public
InvalidTypeException(int type) {
	// The rejected type code is kept only in the message text.
	super("Invalid DNS type: " + type);
}

}
