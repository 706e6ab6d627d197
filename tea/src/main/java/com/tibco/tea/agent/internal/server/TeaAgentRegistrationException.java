/*
 * Checked exception that carries the message and cause of a failed agent registration.
 */
package com.tibco.tea.agent.internal.server;

/**
 * Thrown when registering the agent with a server fails; the cause tells why.
 */
public class TeaAgentRegistrationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Both are passed straight to Exception.
	 */
	public TeaAgentRegistrationException(String message, Throwable cause) {
		super(message, cause);
	}
}
