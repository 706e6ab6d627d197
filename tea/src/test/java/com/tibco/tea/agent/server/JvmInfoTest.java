/*
 * Starts a second JVM running Sleeper and checks the agent's jvm-pids and jvm-info routes. Until
 * JVM info is enabled, both routes answer with empty objects. Once enabled, jvm-pids lists the
 * second process, and jvm-info reports its pid and heap figures. The child's pid is found by
 * polling jvm-pids for a display name containing "Sleeper", not taken from the Process object.
 */
package com.tibco.tea.agent.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

public class JvmInfoTest {

	/** The second Java process whose figures the agent reads. */
	public static class Sleeper {
		public static void main(String[] args) throws InterruptedException {
			Thread.sleep(120000);
		}
	}

	@Test
	public void jvmPidsAndInfoCoverOtherJavaProcesses() throws Exception {
		System.setProperty("tea.agent.cldops.data", Files.createTempDirectory("jvm-info").toString());
		// The location of the test classes, used as the child's class path so it can load Sleeper.
		String classes = new File(Sleeper.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		Process sleeper = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classes,
				Sleeper.class.getName()).start();
		int port = Http.freePort();
		TeaAgentServer agent = new TeaAgentServer("jvm-agent", "1.0", "test", "127.0.0.1", port, "/teaagent", false);
		agent.start();
		String base = "http://127.0.0.1:" + port + "/teaagent/agent/";
		try {
			assertEquals("{}", Http.get(base + "jvm-pids").body);
			assertEquals("{}", Http.get(base + "jvm-info?pid=1").body);

			agent.enableJVMInfo(true);
			String pid = null;
			String name = null;
			// Polls up to 100 times, 100 ms apart. The inner loop keeps the last matching entry,
			// and the outer loop ends once a pid has been found.
			for (int i = 0; i < 100 && pid == null; i++) {
				Iterator<Map.Entry<String, JsonNode>> pids = Http.get(base + "jvm-pids").json().fields();
				while (pids.hasNext()) {
					Map.Entry<String, JsonNode> entry = pids.next();
					if (entry.getValue().asText().contains("Sleeper")) {
						pid = entry.getKey();
						name = entry.getValue().asText();
					}
				}
				Thread.sleep(100);
			}
			assertNotNull("the second Java process is listed", pid);

			// The display name is URL-encoded because it may hold characters not allowed in a
			// query string.
			JsonNode info = Http.get(base + "jvm-info?pid=" + pid + "&jvmdisplayName=" + URLEncoder.encode(name, "UTF-8")).json();
			assertEquals(pid, info.get("pid").asText());
			assertTrue(info.get("heap").get("committed").asLong() > 0);

			String ownPid = ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
			// The agent's own JVM is found by pid alone, with no display name given.
			assertEquals(ownPid, Http.get(base + "jvm-info?pid=" + ownPid).json().get("pid").asText());
		} finally {
			sleeper.destroy();
			agent.stop();
		}
	}
}
