package dlxx.framework.suger.http.xmpp.org.jivesoftware.smackx.workgroup;

/* Compile-only type for the vendored workgroup files (stubs/android, see README); nothing calls it. */
public class WorkgroupInvitation {
}
