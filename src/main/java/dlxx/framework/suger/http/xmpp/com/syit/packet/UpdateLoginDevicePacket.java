/*
 * IQ packet whose child element is an empty loginmsg tag. It carries a success flag that stays
 * false until setSuccessful is called.
 */
package dlxx.framework.suger.http.xmpp.com.syit.packet;

import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet.IQ;

/**
 * 登录设备更新的应答（loginmsg）
 */
public class UpdateLoginDevicePacket extends IQ {

	private boolean isSuccessful;

	public UpdateLoginDevicePacket() {
	}

	@Override
	public String getChildElementXML() {
		return "<loginmsg/>";
	}

	public boolean isSuccessful() {
		return isSuccessful;
	}

	public void setSuccessful(boolean isSuccessful) {
		this.isSuccessful = isSuccessful;
	}
}
