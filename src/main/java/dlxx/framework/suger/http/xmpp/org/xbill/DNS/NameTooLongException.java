package dlxx.framework.suger.http.xmpp.org.xbill.DNS;

/**
 * An exception thrown when an excessively long name is seen in a message.
 */

public class NameTooLongException extends WireParseException {

/** Creates a new NameTooLongException with no detail message. */
public
NameTooLongException() {
	// A WireParseException subclass, so handlers for wire parse errors also catch this.
	super();
}

/**
 * Creates a new NameTooLongException with a detail message.
 * @param s The exception's detail message.
 */
public
NameTooLongException(String s) {
	super(s);
}

}
