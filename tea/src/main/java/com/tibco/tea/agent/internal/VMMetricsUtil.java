/*
 * Reports JVM uptime through one shared instance that holds the runtime management bean.
 */
package com.tibco.tea.agent.internal;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;

/**
 * Figures of the JVM the agent runs in, read from its management beans.
 */
public class VMMetricsUtil {

	private static final VMMetricsUtil INSTANCE = new VMMetricsUtil();

	/**
	 * Fetched once; the bean is asked afresh on each getUptime call, so the value keeps growing.
	 */
	private final RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();

	public static VMMetricsUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the time since the JVM started, in milliseconds
	 */
	public long getUptime() {
		return runtimeMXBean.getUptime();
	}
}
