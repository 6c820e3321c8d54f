package dlxx.framework.suger.http.xmpp.org.xbill.DNS;

import java.io.IOException;

/* Compile-only type for the vendored dnsjava files (stubs/android, see README); nothing calls it. */
public class WireParseException extends IOException {

    public WireParseException() {
        super();
    }

    public WireParseException(String s) {
        super(s);
    }
}
