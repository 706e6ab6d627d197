package com.tibco.tea.agent.metrics;

/**
 * The class <strong>Metric</strong> is a generic interface which can be
 * implemented by any of the metrics listed below
 * <ul>
 * <li>Counter</li>
 * <li>Gauge</li>
 * <li>Meter</li>
 * <li>Timer</li>
 * </ul>
 * 
 *
 */
public interface Metric {

}
