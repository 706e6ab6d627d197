/*
 * Checked exception that carries the message and cause of a failed agent unregistration.
 */
package com.tibco.tea.agent.internal.server;

/**
 * Thrown when unregistering the agent from a server fails; the cause tells why.
 */
public class TeaAgentUnregistrationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Both are passed straight to Exception.
	 */
	public TeaAgentUnregistrationException(String message, Throwable cause) {
		super(message, cause);
	}
}
