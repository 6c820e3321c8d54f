package dlxx.framework.suger.http.xmpp.org.jivesoftware.smackx.workgroup;

/**
 * Interface to listen for invitations to user's to join a user chat session.
 *
 * @see WorkgroupInvitation
 */
public interface WorkgroupInvitationListener {

    /**
     * An invitation has been received.
     *
     * @param invitation the invitation.
     */
    public void invitationReceived(WorkgroupInvitation invitation);

}
