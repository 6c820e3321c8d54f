package dlxx.framework.suger.http.xmpp.org.xbill.DNS;

/**
 * An exception thrown when processing an incoming zone transfer.  This
 * generally means a zone is invalid, or the zone transfer is otherwise
 * invalid.
 */

public class ZoneTransferException extends Exception {

/** Creates a new ZoneTransferException with no detail message. */
public
ZoneTransferException() {
	// A checked Exception, not an IOException, so callers of zone transfer code must handle it
	// separately.
	super();
}

/**
 * Creates a new ZoneTransferException with a detail message.
 * @param s The exception's detail message.
 */
public
ZoneTransferException(String s) {
	super(s);
}

}
