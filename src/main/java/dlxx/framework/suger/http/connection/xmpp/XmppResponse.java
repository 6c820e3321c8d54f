/*
 * Plain holder for an XmppEvent and an XmppResponseCode; the fields are protected so subclasses
 * such as PacketResponse can set them directly.
 */
package dlxx.framework.suger.http.connection.xmpp;

import dlxx.framework.suger.http.connection.xmpp.model.XmppEvent;
import dlxx.framework.suger.http.connection.xmpp.model.XmppResponseCode;

public class XmppResponse {

	protected XmppEvent event;

	protected XmppResponseCode responseCode;

	public XmppEvent getEvent() {
		return event;
	}

	public void setEvent(XmppEvent event) {
		this.event = event;
	}

	public XmppResponseCode getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(XmppResponseCode responseCode) {
		this.responseCode = responseCode;
	}
}
