package com.tibco.tea.agent.api;

import java.util.EventListener;

/**
 * Interface to notify the agent registration event to all its
 * registered listeners.
 *
 */
public interface TeaAgentRegistrationListener extends EventListener {

    /**
     * This method will be called when the agent has been registered.
     * @param serverInfo represents {@link TeaServerInfo} which
     * captures the basic information about the agent
     */
    public void onAgentRegistered(TeaServerInfo serverInfo);
}
