package dlxx.framework.suger.http.xmpp.org.jivesoftware.smackx.workgroup.agent;

/**
 * Listens for offer request events on behalf of an agent.
 *
 */
public interface OfferListener {

    /**
     * Notification that the agent has been offered to provide service to a user.
     * 
     * @param offer a request by a queue for the agent to service a user.
     */
    public void offerReceived(Offer offer);

    /**
     * Notification that an offer that was sent to the agent has been revoked. Notice that the
     * offer can be revoked after the agent has accepted the offer. This may occur when the user
     * has left the queue since the agent accepted the offer.
     * 
     * @param revokedOffer the revoked invitation including the details of the invitation.
     */
    public void offerRevoked(RevokedOffer revokedOffer);

}
