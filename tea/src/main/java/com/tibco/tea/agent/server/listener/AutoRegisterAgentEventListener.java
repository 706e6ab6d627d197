package com.tibco.tea.agent.server.listener;

import com.tibco.tea.agent.internal.server.BaseTeaAgentServer;
import com.tibco.tea.agent.messages.AgentLifecycleMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;

/**
 * 
 * <p>AutoRegisterAgentEventListener listens to Agent auto registration Events. 
 * It asks the given agent to auto register itself with the configured server URL
 */
public class AutoRegisterAgentEventListener implements AgentEventListener {

	private BaseTeaAgentServer agent = null; 
	private String serverURL = null;	
	private String agentName = null;
	
	/**
	 * Initializes an AutoRegisterAgentEventListener
	 * @param agent agent receiving requests to R/A
	 * @param serverURL R/A server URL
	 */
	public AutoRegisterAgentEventListener(
			BaseTeaAgentServer agent, 
			String serverURL) {
		this.agent = agent;
		this.serverURL = serverURL;
	}
	
	/**
	 * Initializes an AutoRegisterAgentEventListener
	 * @param agent agent receiving requests to R/A
	 * @param agentName agent name
	 * @param serverURL R/A server URL
	 */	
	public AutoRegisterAgentEventListener(
			BaseTeaAgentServer agent, 
			String agentName,
			String serverURL) {
		this(agent, serverURL);
		this.agentName = agentName;
		
	}	

	@Override
	public void fireEvent() throws Exception {
		// Both fields are checked here rather than in the constructors, so a listener built with a
		// null agent or URL fails only when fired, with an IllegalArgumentException naming both
		// values.
		if ((agent == null) || (serverURL==null))
			throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(
					AgentLifecycleMessages.AUTO_REGISTER_AGENT_EVENT_INPUT_INVALID, new Object[]{agent, serverURL}));
		
		// A null name selects the one-argument registration, so the three-argument constructor
		// given a null name behaves like the two-argument one.
		if (agentName == null)
			agent.autoRegisterAgent(serverURL);
		else
			agent.autoRegisterAgent(agentName, serverURL);
	}

}
