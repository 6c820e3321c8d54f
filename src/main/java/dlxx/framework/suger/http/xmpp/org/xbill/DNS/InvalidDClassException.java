package dlxx.framework.suger.http.xmpp.org.xbill.DNS;

/**
 * An invalid DNS class code was specified
 *
 * @see DClass
 */

public class InvalidDClassException extends IllegalArgumentException {

public
InvalidDClassException(int dclass) {
	// The rejected code is kept only in the message text.
	super("Invalid DNS class: " + dclass);
}

}
