/*
 * Registers gauges for JVM memory, threads and uptime on the agent object, and holds the metric
 * type that the thread pool and connector classes share. Each gauge is an anonymous provider that
 * queries its bean on every read, so the registry always reports current values rather than values
 * captured at registration.
 */
package com.tibco.tea.agent.internal.server;

import com.tibco.tea.agent.internal.VMMetricsUtil;
import com.tibco.tea.agent.metrics.GaugeValueProvider;
import com.tibco.tea.agent.metrics.MetricsRegistry;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.ThreadMXBean;

/**
 * Metrics of the agent server and its JVM, kept under the agent object's type and key.
 */
public class TeaAgentServerUtil {

	/**
	 * Package-private. It is used as both object type and key, so every agent-server metric lands
	 * on one object.
	 */
	static final String AGENT_METRICS_TYPE = "agent";

	/**
	 * Adds gauges for the JVM's heap and non-heap memory, its threads and its uptime.
	 */
	public static void addGaugesForVMMetrics(MetricsRegistry metricsRegistry) {
		// Both beans are fetched once and captured by the providers below; they are the platform's
		// single instances.
		final MemoryMXBean memory = ManagementFactory.getMemoryMXBean();
		final ThreadMXBean threads = ManagementFactory.getThreadMXBean();
		String type = AGENT_METRICS_TYPE;
		metricsRegistry.createGauge(type, type, "heap-used", "Heap memory used", "bytes",
				new GaugeValueProvider<Long>() {
					@Override
					public Long getValue() {
						return memory.getHeapMemoryUsage().getUsed();
					}
				});
		metricsRegistry.createGauge(type, type, "heap-max", "Most heap memory the JVM may use", "bytes",
				new GaugeValueProvider<Long>() {
					@Override
					public Long getValue() {
						// MemoryUsage.getMax returns -1 when no maximum is defined, and the gauge
						// passes that value through unchanged.
						return memory.getHeapMemoryUsage().getMax();
					}
				});
		metricsRegistry.createGauge(type, type, "non-heap-used", "Non-heap memory used", "bytes",
				new GaugeValueProvider<Long>() {
					@Override
					public Long getValue() {
						return memory.getNonHeapMemoryUsage().getUsed();
					}
				});
		// Unlike the memory and uptime gauges, this one is created without a unit argument.
		metricsRegistry.createGauge(type, type, "threads", "Live JVM threads",
				new GaugeValueProvider<Integer>() {
					@Override
					public Integer getValue() {
						// Counts all live threads, daemon and non-daemon alike.
						return threads.getThreadCount();
					}
				});
		metricsRegistry.createGauge(type, type, "uptime", "Time since the JVM started", "ms",
				new GaugeValueProvider<Long>() {
					@Override
					public Long getValue() {
						return VMMetricsUtil.getInstance().getUptime();
					}
				});
	}
}
