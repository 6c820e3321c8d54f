package dlxx.framework.suger.http.xmpp.org.jivesoftware.smackx.workgroup.agent;

/* Compile-only type for the vendored workgroup files (stubs/android, see README); nothing calls it. */
public class OfferConfirmation {
}
