/*
 * Parses a registration reply into a RegisterUserInfoPacket, keeping only whether the server
 * reported success, and stops at the closing registerinfo tag.
 */
package dlxx.framework.suger.http.xmpp.com.syit.provider;

import dlxx.framework.suger.http.xmpp.com.syit.packet.RegisterUserInfoPacket;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet.IQ;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.provider.IQProvider;

import org.xmlpull.v1.XmlPullParser;

public class RegisterUserInfoProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		
		RegisterUserInfoPacket loginMsgPacket = new RegisterUserInfoPacket();
		boolean done = false;
		while(!done){
			parser.next();
			String tagName = parser.getName();
			
			if(XmlPullParser.START_TAG == parser.getEventType()){ //如果当前节点是开始节点<
				if(tagName.equals("returnmark")){
					// Only the exact, case-sensitive text insertSuccess counts as success. An
					// error element sets false, and whichever of the two comes last decides the
					// result.
					loginMsgPacket.setSuccessful(parser.nextText().equals("insertSuccess"));
				}else if(tagName.equals("error")){
					loginMsgPacket.setSuccessful(false);
				}
			}else if(XmlPullParser.END_TAG == parser.getEventType()){ //如果当前节点是结束节点
				if(tagName.equals("registerinfo")){
					done = true;
				}
			}
		}
		return loginMsgPacket;
	}

}
