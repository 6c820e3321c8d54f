/*
 * Builds an IQ of type SET to the push account that carries a pkid, a message type and a body
 * type. Each non-null field becomes one escaped child element, in the order pkid, type, bodytype.
 */
package dlxx.framework.suger.http.xmpp.com.syit.packet;

import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet.IQ;
import dlxx.framework.suger.util.NetPlatHostAddress;

public class ReplyMessagePacket extends IQ {

	private String pkid;
	private String msgType;
	private String bodyType;
	
	/**
	 * Type and recipient are fixed at construction, as in the other packet classes of this
	 * package.
	 */
	public ReplyMessagePacket(){
		this.setType(Type.SET);
		this.setTo("push@"+NetPlatHostAddress.XMPP_SERVER_HOST);
	}
	
	
	@Override
	public String getChildElementXML() {
		// Element names differ from field names: msgType is written as <type> and bodyType as
		// <bodytype>, so msgType "1" yields <type>1</type>.
		StringBuilder buf = new StringBuilder();
        if (this.getPkid()!= null) {
            buf.append("<pkid>").append(escapeXml(this.getPkid())).append("</pkid>");
        }
        if (this.getMsgType()!= null) {
            buf.append("<type>").append(escapeXml(this.getMsgType())).append("</type>");
        }
        if (this.getBodyType()!= null) {
            buf.append("<bodytype>").append(escapeXml(this.getBodyType())).append("</bodytype>");
        }
        return buf.toString();
	}
	
	/**
	 * Escapes the five XML special characters, e.g. "x&y" becomes "x&amp;y". Value must be
	 * non-null.
	 */
	private static String escapeXml(String value) {
		StringBuilder out = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}


	public String getPkid() {
		return pkid;
	}


	public void setPkid(String pkid) {
		this.pkid = pkid;
	}


	public String getMsgType() {
		return msgType;
	}


	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}


	public String getBodyType() {
		return bodyType;
	}


	public void setBodyType(String bodyType) {
		this.bodyType = bodyType;
	}
}
