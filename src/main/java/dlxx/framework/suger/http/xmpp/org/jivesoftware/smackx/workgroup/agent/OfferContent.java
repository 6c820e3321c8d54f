package dlxx.framework.suger.http.xmpp.org.jivesoftware.smackx.workgroup.agent;

/**
 * Encapsulates the content of an offer. The content of an offer could be a
 * {@link SessionTransfer} which means that the user request is being forward from another agent.
 * Another option is a {@link UserRequest} which means that the user is waiting in the queue and
 * that an agent can accept if wanting to resolve his issue. The last option is a
 * {@link RoomInvitation} which means that a room invite was sent by another agent and that the
 * current agent is being invited to participate in a chat session with the end user.
 *
 * 
 */
public abstract class OfferContent {

    /**
     * Package-private, so only classes in this package can implement or call these predicates.
     */
    abstract boolean isUserRequest();

    /**
     * True when the content is a forwarded session from another agent.
     */
    abstract boolean isTransfer();

    /**
     * True when another agent invited this agent into a chat with the user.
     */
    abstract boolean isInvitation();

}
