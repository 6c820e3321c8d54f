package dlxx.framework.suger.http.xmpp.org.xbill.DNS;

/* Compile-only type for the vendored dnsjava files (stubs/android, see README); nothing calls it. */
public class TSIG {
}
