/*
 * Parses a login-device update reply into an UpdateLoginDevicePacket, setting its success flag
 * from the returnmark element and reading until the closing loginmsg tag.
 */
package dlxx.framework.suger.http.xmpp.com.syit.provider;

import dlxx.framework.suger.http.xmpp.com.syit.packet.UpdateLoginDevicePacket;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet.IQ;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.provider.IQProvider;

import org.xmlpull.v1.XmlPullParser;

public class UpdateLoginDeviceProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		UpdateLoginDevicePacket loginMsgPacket = new UpdateLoginDevicePacket();
		boolean done = false;
		while(!done){
			parser.next();
			String tagName = parser.getName();
			
			if(XmlPullParser.START_TAG == parser.getEventType()){ //如果当前节点是开始节点<
				if(tagName.equals("returnmark")){
					// Success requires the exact, case-sensitive text insertSuccess. Any other
					// text sets false, and with no returnmark at all setSuccessful is never
					// called.
					loginMsgPacket.setSuccessful(parser.nextText().equals("insertSuccess"));
				}
			}else if(XmlPullParser.END_TAG == parser.getEventType()){ //如果当前节点是结束节点
				if(tagName.equals("loginmsg")){
					done = true;
				}
			}
		}
		return loginMsgPacket;
	}
}
