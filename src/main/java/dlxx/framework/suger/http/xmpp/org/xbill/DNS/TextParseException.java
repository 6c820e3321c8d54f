package dlxx.framework.suger.http.xmpp.org.xbill.DNS;

import java.io.IOException;

/**
 * An exception thrown when parsing text input.  Includes descriptive text
 * indicating the problem.
 */

public class TextParseException extends IOException {

/** Creates a new TextParseException with no detail message. */
public
TextParseException() {
	// An IOException subclass, so code that catches IOException also receives text parse failures.
	super();
}

/**
 * Creates a new TextParseException with a detail message.
 * @param s The exception's detail message.
 */
public
TextParseException(String s) {
	super(s);
}

}
