package com.tibco.tea.agent.metrics;

/**
 * A Gauge is an instantaneous measurement of a value.
 * 
 */
public interface Gauge extends Metric {

	/**
	 * Returns GaugeValueProvider instance to get the metric value.
	 * 
	 * @return Metric Value.
	 */
	GaugeValueProvider<?> getGaugeValueProvider();

}
