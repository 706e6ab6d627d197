/*
 * Creates one communication controller, with its own Jackson ObjectMapper, and registers the
 * agent's dispatcher entries on it. This lets requests arriving on web sockets reach the same
 * request targets as HTTP requests. The controller is exposed so the rest of the agent can use the
 * one instance.
 */
package com.tibco.tea.agent.internal.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tibco.tea.agent.internal.RequestDispatcherEntry;
import com.tibco.tea.transport.http.TeaCommunicationController;

import java.util.List;
import java.util.Map;

/**
 * Owns the agent's communication controller and serves, over its web sockets, the same request
 * targets that the agent serves over HTTP.
 */
public class TeaAgentRequestMessageProcessor {

	private final TeaCommunicationController communicationController;

	public TeaAgentRequestMessageProcessor() throws Exception {
		// Construction fails if the controller cannot be created, so no processor exists without a
		// controller.
		this.communicationController = new TeaCommunicationController(new ObjectMapper());
	}

	public TeaCommunicationController getCommunicationController() {
		return communicationController;
	}

	/**
	 * Registers every entry's URI template with the controller, under the HTTP methods that the
	 * agent's HTTP handler maps to the entry's method type.
	 */
	public void registerDispatcherEntries(Map<String, List<RequestDispatcherEntry>> requestDispatcherEntries) {
		// The map keys are ignored; every entry of every list is registered.
		for (List<RequestDispatcherEntry> entries : requestDispatcherEntries.values()) {
			for (RequestDispatcherEntry entry : entries) {
				String[] methods;
				switch (entry.getMethodType()) {
				case READ:
					methods = new String[] { "GET" };
					break;
				case UPDATE:
					// UPDATE answers both POST and PUT on the same template.
					methods = new String[] { "POST", "PUT" };
					break;
				// Every method type other than READ and UPDATE falls through to DELETE.
				default:
					methods = new String[] { "DELETE" };
				}
				communicationController.registerRequestMessageHandler(entry.getUriTemplate(), methods,
						entry.getRequestTarget());
			}
		}
	}
}
