/*
 * Stand-in for the JVM-monitoring agent, which can't be had. It lists the Java processes of this
 * machine and loads its own jar as an agent into one of them, through the JDK's attach API; that
 * agent posts its JVM's figures (JVMMetrics) through the given protocol and returns.
 */
package com.tibco.cldops.agent;

import com.sun.tools.attach.VirtualMachine;
import com.sun.tools.attach.VirtualMachineDescriptor;

import java.io.File;
import java.lang.instrument.Instrumentation;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicAgentLoader {

	private static final String SEPARATOR = "\n";

	/**
	 * @return the pid of each Java process of this machine, with its display name
	 */
	public static Map<String, String> getRunningJavaPIDs() {
		Map<String, String> pids = new LinkedHashMap<>();
		for (VirtualMachineDescriptor descriptor : VirtualMachine.list()) {
			pids.put(descriptor.id(), descriptor.displayName());
		}
		return pids;
	}

	/**
	 * @return the jar this class was loaded from, which is also the agent's jar
	 */
	public static String getThisJarLocation() throws Exception {
		return new File(DynamicAgentLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				.getAbsolutePath();
	}

	/**
	 * Loads the agent jar into the JVM with that pid and waits until it has posted the figures of
	 * that JVM under fileName. This stand-in posts once; it takes the interval, timeout and flags
	 * of the monitoring agent's own loader and does not use them.
	 */
	public static void attach(String pid, String agentJar, String options, PostClient.Protocol protocol,
			String fileName, String dataDir, long interval, long timeout, boolean flag1, boolean flag2,
			boolean flag3) throws Exception {
		VirtualMachine vm = VirtualMachine.attach(pid);
		try {
			vm.loadAgent(agentJar, protocol.name() + SEPARATOR + fileName + SEPARATOR + dataDir);
		} finally {
			vm.detach();
		}
	}

	/**
	 * The entry point of the loaded agent, in the target JVM.
	 */
	public static void agentmain(String arguments, Instrumentation instrumentation) throws Exception {
		String[] parts = arguments.split(SEPARATOR, 3);
		PostClient client = new FilePostClient(parts[2]);
		client.post(parts[1], new JVMMetrics(false).toString());
	}
}
