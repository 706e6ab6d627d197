package com.tibco.tea.http.util.dispatcher;

import java.util.Map;

/**
 * Match target for a looked up URI. It contains the target and parameters
 * found for the URI.
 */
public class MatchingTarget<T> {

	/**
	 * URI template parameters when looking up URI.
	 */
	private final Map<String, String> parameters;

	/**
	 * Target handling the URI.
	 */
	private final T target;

	/**
	 * Keeps the given map itself, so later changes by the caller show through getParameters.
	 */
	public MatchingTarget(Map<String, String> parameters, T target) {
		this.parameters = parameters;
		this.target = target;
	}

	/**
	 * @return Returns the target.
	 */
	public T getTarget() {
		return target;
	}

	/**
	 * @return the parameters
	 */
	public Map<String, String> getParameters() {
		return parameters;
	}
}
