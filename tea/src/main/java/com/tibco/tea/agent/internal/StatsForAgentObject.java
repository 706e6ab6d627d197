/*
 * Serves statistics for one agent object type: getStats pairs the fixed type with the caller's key
 * and returns what the metrics registry reports.
 */
package com.tibco.tea.agent.internal;

import com.tibco.tea.agent.annotations.TeaParam;
import com.tibco.tea.agent.internal.metrics.MetricsRegistryImpl;
import com.tibco.tea.agent.internal.types.AgentMetrics;

public class StatsForAgentObject {

	private final String type;

	private final MetricsRegistryImpl metricsRegistry;

	public StatsForAgentObject(String type, MetricsRegistryImpl metricsRegistry) {
		this.type = type;
		this.metricsRegistry = metricsRegistry;
	}

	public AgentMetrics getStats(@TeaParam(name = "key") String key) {
		return metricsRegistry.getMetricsUpdateForKey(type, key);
	}

}
