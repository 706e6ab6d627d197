/*
 * Builds a Jetty queued thread pool and, in its constructor, registers four gauges that read the
 * pool's live counts. Each gauge is an anonymous provider that calls this pool's own methods
 * whenever the registry asks for a value, so the figures track the pool with no sampling thread.
 */
package com.tibco.tea.agent.internal.server;

import com.tibco.tea.agent.metrics.GaugeValueProvider;
import com.tibco.tea.agent.metrics.MetricsRegistry;
import com.tibco.tea.agent.metrics.RatioGaugeValueProvider;

import org.eclipse.jetty.util.thread.QueuedThreadPool;

/**
 * The agent server's thread pool, whose thread and job figures show as gauges of the agent object
 * in its metrics registry.
 */
public class InstrumentedQueuedThreadPool extends QueuedThreadPool {

	public InstrumentedQueuedThreadPool(MetricsRegistry metricsRegistry) {
		// The agent type serves as both object type and key, so these gauges sit on the same agent
		// object as the connector and JVM gauges.
		String type = TeaAgentServerUtil.AGENT_METRICS_TYPE;
		metricsRegistry.createGauge(type, type, "pool-threads", "Threads in the HTTP thread pool",
				new GaugeValueProvider<Integer>() {
					@Override
					public Integer getValue() {
						return getThreads();
					}
				});
		metricsRegistry.createGauge(type, type, "pool-idle-threads", "Idle threads in the HTTP thread pool",
				new GaugeValueProvider<Integer>() {
					@Override
					public Integer getValue() {
						return getIdleThreads();
					}
				});
		metricsRegistry.createGauge(type, type, "pool-jobs", "Jobs waiting for an HTTP thread",
				new GaugeValueProvider<Integer>() {
					@Override
					public Integer getValue() {
						return getQueueSize();
					}
				});
		// Busy threads over the configured maximum. With 8 threads, 3 of them idle, and a maximum
		// of 200, the ratio is (8 - 3) / 200 = 0.025.
		metricsRegistry.createGauge(type, type, "pool-utilization", "Share of the HTTP threads in use",
				new RatioGaugeValueProvider() {
					@Override
					protected double getNumerator() {
						return getThreads() - getIdleThreads();
					}

					@Override
					protected double getDenominator() {
						return getMaxThreads();
					}
				});
	}
}
