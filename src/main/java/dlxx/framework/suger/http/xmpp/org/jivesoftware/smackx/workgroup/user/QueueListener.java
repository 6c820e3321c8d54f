package dlxx.framework.suger.http.xmpp.org.jivesoftware.smackx.workgroup.user;

/**
 * Listens for queue status information on behalf of a user.
 *
 */
public interface QueueListener
{

    /**
     * Notification that the user has joined a workgroup queue.
     */
    public void joinedQueue();

    /**
     * Notification that the user has left a queue the user was waiting in. The request may be
     * answered or may have left the waiting queue.
     */
    public void departedQueue();

    /**
     * Notification indicating the time remaining until the first available agent will be connected
     * with the user.
     * 
     * @param timeRemaining the time remaining in seconds for the first available agent.
     */
    public void queueWaitTimeUpdated(int timeRemaining);

    /**
     * Notification indicating the user's new position in the queue.
     * 
     * @param newPosition
     *            the user's new position in the queue.
     */
    public void queuePositionUpdated(int newPosition);
}
