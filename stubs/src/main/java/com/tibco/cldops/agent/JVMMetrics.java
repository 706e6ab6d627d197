/*
 * Stand-in for the JVM-monitoring agent, which can't be had: the figures of the JVM it runs in,
 * read from the JDK's management beans when it is created. toString() gives them as JSON. It uses
 * the JDK alone, since it also runs inside other JVMs that the agent is attached to.
 */
package com.tibco.cldops.agent;

import java.lang.management.ClassLoadingMXBean;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadMXBean;
import java.util.LinkedHashMap;
import java.util.Map;

public class JVMMetrics {

	private final Map<String, Object> figures = new LinkedHashMap<>();

	/**
	 * @param withMemoryPools also give the usage of each memory pool
	 */
	public JVMMetrics(boolean withMemoryPools) {
		RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
		String name = runtime.getName();
		figures.put("pid", name.substring(0, Math.max(name.indexOf('@'), 0)));
		figures.put("vmName", runtime.getVmName());
		figures.put("vmVendor", runtime.getVmVendor());
		figures.put("vmVersion", runtime.getVmVersion());
		figures.put("startTime", runtime.getStartTime());
		figures.put("uptime", runtime.getUptime());
		figures.put("heap", usage(ManagementFactory.getMemoryMXBean().getHeapMemoryUsage()));
		figures.put("nonHeap", usage(ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage()));
		ThreadMXBean threads = ManagementFactory.getThreadMXBean();
		figures.put("threadCount", threads.getThreadCount());
		figures.put("peakThreadCount", threads.getPeakThreadCount());
		figures.put("daemonThreadCount", threads.getDaemonThreadCount());
		ClassLoadingMXBean classes = ManagementFactory.getClassLoadingMXBean();
		figures.put("loadedClassCount", classes.getLoadedClassCount());
		figures.put("totalLoadedClassCount", classes.getTotalLoadedClassCount());
		figures.put("unloadedClassCount", classes.getUnloadedClassCount());
		Map<String, Object> collectors = new LinkedHashMap<>();
		for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans()) {
			Map<String, Object> collector = new LinkedHashMap<>();
			collector.put("count", gc.getCollectionCount());
			collector.put("time", gc.getCollectionTime());
			collectors.put(gc.getName(), collector);
		}
		figures.put("garbageCollectors", collectors);
		if (withMemoryPools) {
			Map<String, Object> pools = new LinkedHashMap<>();
			for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
				pools.put(pool.getName(), usage(pool.getUsage()));
			}
			figures.put("memoryPools", pools);
		}
	}

	private static Map<String, Object> usage(MemoryUsage usage) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("init", usage.getInit());
		map.put("used", usage.getUsed());
		map.put("committed", usage.getCommitted());
		map.put("max", usage.getMax());
		return map;
	}

	@Override
	public String toString() {
		StringBuilder json = new StringBuilder();
		write(json, figures);
		return json.toString();
	}

	private static void write(StringBuilder json, Object value) {
		if (value instanceof Map) {
			json.append('{');
			String separator = "";
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				json.append(separator);
				write(json, entry.getKey().toString());
				json.append(':');
				write(json, entry.getValue());
				separator = ",";
			}
			json.append('}');
		} else if (value instanceof Number) {
			json.append(value);
		} else if (value == null) {
			json.append("null");
		} else {
			json.append('"');
			for (char c : value.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					json.append('\\').append(c);
				} else if (c < ' ') {
					json.append(String.format("\\u%04x", (int) c));
				} else {
					json.append(c);
				}
			}
			json.append('"');
		}
	}
}
