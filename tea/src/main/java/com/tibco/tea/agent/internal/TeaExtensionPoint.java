package com.tibco.tea.agent.internal;

/**
 * Defines a TEA extension point.
 */
public abstract class TeaExtensionPoint {

	/**
	 * Starts the extension
	 * 
	 * @param args
	 *            arguments to be passed to the extension which is started
	 * @throws Exception
	 *             if there is an error during startup
	 */
	public abstract void start(Object args) throws Exception;
	
	/**
	 * Stops the extension
	 * @throws Exception if there is an error during shutdown
	 */
	public abstract void stop() throws Exception;
}
