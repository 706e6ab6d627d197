package com.tibco.tea.agent.internal.metrics;

import com.tibco.tea.agent.internal.types.ObjectMetric;
import com.tibco.tea.agent.metrics.Metric;

/**
 * Abstract class for internal metric types. Implements the external Metric
 * interface and defines additional methods for internal use.
 *
 */
public abstract class AbstractMetric implements Metric {

    /**
     * Returns an ObjectMetric representation of the metric.
     *
     * @return ObjectMetric updated metric representation
     */
    public abstract ObjectMetric getMetricUpdate();

}
