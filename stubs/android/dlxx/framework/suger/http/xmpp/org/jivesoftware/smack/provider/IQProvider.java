package dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.provider;

import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet.IQ;

import org.xmlpull.v1.XmlPullParser;

/*
 * Stand-in for the vendored Smack XMPP client (stubs/android, see README): a small client over a
 * real socket with only the members the app calls.
 */
public interface IQProvider {

    /** Called with the parser on the iq's child start tag; returns at its end tag. */
    IQ parseIQ(XmlPullParser parser) throws Exception;
}
