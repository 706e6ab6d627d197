package com.tibco.tea.agent.metrics;

/**
 * A FunctionalInterface Used to return the value of a @Gauge.
 * 
 */
public interface GaugeValueProvider<T extends Number> {

	/**
	 * Returns the gauge's current value.
	 *
	 * @return the gauge's current value
	 */
	public T getValue();

}
