/*
 * Builds an IQ of type SET addressed to the push account on the configured XMPP host. It carries a
 * sea value and a username as escaped child elements, and callers fill both through the setters
 * before the packet is serialized.
 */
package dlxx.framework.suger.http.xmpp.com.syit.packet;

import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet.IQ;
import dlxx.framework.suger.util.NetPlatHostAddress;

public class LoginSeaPacket extends IQ {

	private String sea;
	private String username;
	
	/**
	 * Type and recipient are fixed here, so each new instance starts out addressed to the same
	 * push@ account whatever its content.
	 */
	public LoginSeaPacket(){
		this.setType(Type.SET);
		this.setTo("push@"+NetPlatHostAddress.XMPP_SERVER_HOST);
	}
	
	@Override
	public String getChildElementXML() {
		// Null fields are left out entirely, while an empty string still yields an element: sea ""
		// gives <sea></sea>. The result has no enclosing element.
		StringBuilder buf = new StringBuilder();
        if (this.getSea()!= null) {
            buf.append("<sea>").append(escapeXml(this.getSea())).append("</sea>");
        }
        if (this.getUsername()!= null) {
            buf.append("<username>").append(escapeXml(this.getUsername())).append("</username>");
        }
        return buf.toString();
	}
	
	/**
	 * Escapes the five XML special characters, e.g. "a<b" becomes "a&lt;b". Value must be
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
	
	public String getSea() {
		return sea;
	}
	public void setSea(String sea) {
		this.sea = sea;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}

}
