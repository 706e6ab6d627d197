/*
 * Checks the routes of the agent's built-in object type: machine figures such as memory, CPU,
 * processes and network interfaces, and the lookups of installed homes and products. Before the
 * agent starts, a temporary directory gets a registry JSON describing one home with two products.
 * System properties then point the registry lookup and user.home at that directory, so the product
 * routes answer from this file rather than from the machine itself.
 */
package com.tibco.tea.agent.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.tibco.installer.installerinforeader.reader.TIBCOInstalledProductsUtility;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CoreAgentObjectTypeTest {

	private static TeaAgentServer agent;
	private static String base;
	private static File home;

	@BeforeClass
	public static void startAgent() throws Exception {
		File dir = Files.createTempDirectory("products").toFile();
		home = new File(dir, "home1");
		home.mkdir();
		File registry = new File(dir, "registry.json");
		// The registry lists one environment, home1, located at the temporary home, with products
		// p1 and p2.
		String json = "{\"environments\":[{\"name\":\"home1\",\"location\":\"" + home + "\",\"configDirLocation\":\""
				+ home + "/config\",\"desc\":\"first\",\"products\":[{\"id\":\"p1\",\"name\":\"Product one\",\"version\":\"1.0\"},"
				+ "{\"id\":\"p2\",\"name\":\"Product two\",\"version\":\"2.0\"}]}]}";
		Files.write(registry.toPath(), json.getBytes(StandardCharsets.UTF_8));
		System.setProperty(TIBCOInstalledProductsUtility.REGISTRY_FILE_PROPERTY, registry.getPath());
		System.setProperty("user.home", dir.getPath());

		int port = Http.freePort();
		agent = new TeaAgentServer("core-agent", "1.0", "test", "127.0.0.1", port, "/teaagent", false);
		agent.start();
		// base already ends in /agent/, so routes are appended directly. "agent/status" therefore
		// becomes /teaagent/agent/agent/status.
		base = "http://127.0.0.1:" + port + "/teaagent/agent/";
	}

	@AfterClass
	public static void stopAgent() throws Exception {
		agent.stop();
	}

	@Test
	public void machineFigures() throws Exception {
		assertTrue(Http.get(base + "memory-stats").json().get("total").asLong() > 0);
		assertTrue(Http.get(base + "cpu-stats").json().get("total").asLong() > 0);
		assertEquals("RUNNING", Http.get(base + "agent/status").json().get("state").asText());
		assertTrue(Http.get(base + "agent/config").json().get("processors").asInt() > 0);
		assertTrue(Http.get(base + "ping").json().get("needsConnectionDetails").asBoolean());
		assertTrue(Http.get(base + "filesystem").body.length() > 2);
		assertTrue(Http.get(base + "network-interfaceinfos").json().size() > 0);

		// The runtime name has the form pid@host on common JVMs. The part before "@" is compared
		// with the pid each process entry reports.
		String ownPid = ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
		boolean found = false;
		for (JsonNode process : Http.get(base + "os-processes").json().get("OsProcess")) {
			// The |= keeps found true once any entry has matched.
			found |= ownPid.equals(process.get("ProcStateDetails").get("pid").asText());
		}
		assertTrue("this JVM is among the processes", found);

		boolean loopback = false;
		for (JsonNode networkInterface : Http.get(base + "network-interfaces").json()) {
			loopback |= networkInterface.get("loopBack").asBoolean();
		}
		assertTrue(loopback);
	}

	@Test
	public void installedProducts() throws Exception {
		assertEquals("home1", Http.get(base + "get-tibcohomes").json().get(0).get("envName").asText());
		assertEquals(home.getPath(), Http.get(base + "get-tibcohome?tibcoHomeEnvName=home1").json().get("homeLocation").asText());
		// An unknown home name answers with the JSON literal null, not with an error.
		assertEquals("null", Http.get(base + "get-tibcohome?tibcoHomeEnvName=unknown").body);

		// Until setTibcoHome is called, this route answers with an error body carrying a message
		// and statusCode 400.
		JsonNode error = Http.get(base + "products-in-tibcohome").json();
		assertEquals("TibcoHome Path is not Set.", error.get("message").asText());
		assertEquals(400, error.get("statusCode").asInt());

		// After the home is set with product p2, products-in-tibcohome lists both products of the
		// home, while specific-tibco-products narrows the list to p2 alone.
		agent.setTibcoHome(home.getPath(), "p2");
		assertEquals(2, Http.get(base + "products-in-tibcohome").json().get(0).get("products").size());
		JsonNode specific = Http.get(base + "specific-tibco-products").json().get(0).get("products");
		assertEquals(1, specific.size());
		assertEquals("Product two", specific.get(0).get("name").asText());

		// A sleep process started with the home as its working directory should be listed among
		// the TIBCO processes by its cwd. It is destroyed in the finally block.
		Process inHome = new ProcessBuilder("sleep", "60").directory(home).start();
		try {
			boolean found = false;
			for (JsonNode process : Http.get(base + "tibco-processes").json().get("OsProcess")) {
				found |= home.getPath().equals(process.get("ProcExeDetails").get("cwd").asText());
			}
			assertTrue("a process working in the home is listed", found);
			assertEquals(0, Http.get(base + "tibco-processes?tibcoHomeLocation=/no/such/home").json().get("OsProcess").size());
		} finally {
			inHome.destroy();
		}
	}
}
