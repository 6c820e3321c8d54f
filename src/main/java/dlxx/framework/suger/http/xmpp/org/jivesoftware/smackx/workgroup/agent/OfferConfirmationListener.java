package dlxx.framework.suger.http.xmpp.org.jivesoftware.smackx.workgroup.agent;

/**
 * OfferConfirmationListener is notified when the server has sent a confirmation that an offer was
 * received by both parties.
 *
 */
public interface OfferConfirmationListener {

    /**
     * Notification that the room invitation was sent.
     *
     * @param conf the invitation confirmation.
     */
    public void offerConfirmed(OfferConfirmation conf);

}
