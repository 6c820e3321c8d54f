package dlxx.framework.suger.http.xmpp.org.jivesoftware.smackx.workgroup.agent;

import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet.Presence;

/**
 * Defines methods used by {@link AgentRoster} for events.
 *
 */
public interface AgentRosterListener
{
    /**
     * Invoked when a new agent is added.
     * 
     * @param agentJID a string of the format <em>user@host</em>.
     */
    void agentAdded(String agentJID);

    /**
     * Invoked when the presence of an agent has changed.
     * 
     * @param presence the new presence of the agent.
     */
    void presenceChanged(Presence presence);

    /**
     * Invoked when an agent is removed.
     * 
     * @param agentJID a string of the format <em>user@host</em>.
     */
    void agentRemoved(String agentJID);
}
