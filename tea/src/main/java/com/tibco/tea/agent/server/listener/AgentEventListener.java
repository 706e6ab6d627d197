package com.tibco.tea.agent.server.listener;

/**
 * 
 * <p>Defines the contract allowing producers of events that result 
 * while running TEA agent code to communicate these events to other TEA agents
 *
 */
public interface AgentEventListener {
	
	/**
	 * Fires a given Agent Event 
	 * 
	 * @throws Exception
	 */
	void fireEvent() throws Exception;

}
