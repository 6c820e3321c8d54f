/*
 * Holds the data of a user-registration exchange in both directions. As an outgoing IQ of type SET
 * to the push account, it writes channel, username and usertype as escaped XML. As the product of
 * a provider's parsing, it carries the success flag and the flg, time, type, replypkid and
 * bodyType values read from a reply. The remaining fields are plain bean properties that never
 * reach the XML.
 */
package dlxx.framework.suger.http.xmpp.com.syit.packet;

import dlxx.framework.suger.http.connection.xmpp.model.UserType;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet.IQ;
import dlxx.framework.suger.util.NetPlatHostAddress;

public class RegisterUserInfoPacket extends IQ {

	/**
	 * Enum-typed user type, separate from the String usertype field below; only the String one is
	 * written by getChildElementXML.
	 */
	private UserType userType;
	private String channel;
	/**
	 * Set by RegisterUserInfoProvider from the returnmark element, and stays false unless that
	 * text is exactly insertSuccess.
	 */
	private boolean isSuccessful;
	private String username;
	private String usertype;
	private int flag;
	private long time;
	private String msgType;
	private String replyPkid;
	
	private String bodyType;
	
	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public RegisterUserInfoPacket(){
		this.setType(Type.SET);
		this.setTo("push@"+NetPlatHostAddress.XMPP_SERVER_HOST);
	}
	
	@Override
	public String getChildElementXML() {
		// Elements appear in the fixed order channel, username, usertype, and each is skipped when
		// its field is null.
		StringBuilder buf = new StringBuilder();
        if (this.getChannel()!= null) {
            buf.append("<channel>").append(escapeXml(this.getChannel())).append("</channel>");
        }
        if (this.getUsername()!= null) {
            buf.append("<username>").append(escapeXml(this.getUsername())).append("</username>");
        }
        if (this.getUsertype()!= null) {
            buf.append("<usertype>").append(escapeXml(this.getUsertype())).append("</usertype>");
        }
        return buf.toString();
	}
	
	/**
	 * Same escaping as the other packet classes: "a<b" becomes "a&lt;b". The value must be
	 * non-null, which the null checks in getChildElementXML ensure.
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
	
	public UserType getUserType() {
		return userType;
	}
	public void setUserType(UserType userType) {
		this.userType = userType;
	}
	public boolean isSuccessful() {
		return isSuccessful;
	}
	public void setSuccessful(boolean isSuccessful) {
		this.isSuccessful = isSuccessful;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * Covers userType, isSuccessful, flag, time, username and channel only; usertype, msgType,
	 * replyPkid and bodyType are left out.
	 */
	@Override
	public String toString() {
		return "RegisterUserInfoPacket [userType=" + userType
				+ ", isSuccessful=" + isSuccessful + ", flag=" + flag
				+ ", time=" + time + ", username=" + username + ", channel="
				+ channel + "]";
	}

	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getReplyPkid() {
		return replyPkid;
	}

	public void setReplyPkid(String replyPkid) {
		this.replyPkid = replyPkid;
	}

	public String getBodyType() {
		return bodyType;
	}

	public void setBodyType(String bodyType) {
		this.bodyType = bodyType;
	}
}
