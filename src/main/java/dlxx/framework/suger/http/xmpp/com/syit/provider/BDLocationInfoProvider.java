/*
 * Parses an incoming IQ into a RegisterUserInfoPacket, reading its flg, time, type, replypkid and
 * bodyType elements until the closing query tag.
 */
package dlxx.framework.suger.http.xmpp.com.syit.provider;

import dlxx.framework.suger.http.xmpp.com.syit.packet.RegisterUserInfoPacket;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet.IQ;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.provider.IQProvider;

import org.xmlpull.v1.XmlPullParser;

public class BDLocationInfoProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		
		RegisterUserInfoPacket loginMsgPacket = new RegisterUserInfoPacket();
		boolean done = false;
		while(!done){
			parser.next();
			// getName is null for text events, but tagName is only used inside the START_TAG and
			// END_TAG branches, where it is set.
			String tagName = parser.getName();
			
			if(XmlPullParser.START_TAG == parser.getEventType()){ //如果当前节点是开始节点<
				// flg and time match case-sensitively and must hold numbers, otherwise valueOf
				// throws NumberFormatException out of parseIQ; the other tags match ignoring case.
				if(tagName.equals("flg")){
					loginMsgPacket.setFlag(Integer.valueOf(parser.nextText()));
				}else if(tagName.equals("time")){
					loginMsgPacket.setTime(Long.valueOf(parser.nextText()));
				}else if(tagName.equalsIgnoreCase("type")){
					loginMsgPacket.setMsgType(parser.nextText());
				}else if(tagName.equalsIgnoreCase("replypkid")){
					loginMsgPacket.setReplyPkid(parser.nextText());
				}else if(tagName.equalsIgnoreCase("bodyType")){
					loginMsgPacket.setBodyType(parser.nextText());
				}
			}else if(XmlPullParser.END_TAG == parser.getEventType()){ //如果当前节点是结束节点
				if(tagName.equals("query")){
					done = true;
				}
			}
		}
		return loginMsgPacket;
	}

}
