/*
 * Starts one agent over plain HTTP for the whole class and checks its REST routes with real
 * requests. Before start, the agent gets the test object types, a solution, a metric counter and
 * metadata. Object types are reached at base plus type name, then an instance key, then an
 * operation or a facet such as config, status, members or reference; agent-level routes sit under
 * /agent. Handled errors come back with HTTP status 499 and a JSON body whose statusCode field
 * holds the mapped code, which assertError checks. Asynchronous operations are started and polled
 * under /task. The last test skips the network and passes proxy request and response objects
 * straight to processRequest.
 */
package com.tibco.tea.agent.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.tibco.tea.agent.TeaAgent;
import com.tibco.tea.agent.api.MethodType;
import com.tibco.tea.agent.api.TeaSolution;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class AgentHttpTest {

	/**
	 * A single agent serves every test in the class. Changes one test makes, such as deleting a
	 * task, stay visible to the tests that run after it.
	 */
	private static TeaAgentServer agent;
	private static String base;

	@BeforeClass
	public static void startAgent() throws Exception {
		// The port was free when freePort checked it; the agent binds it only later, in start.
		int port = Http.freePort();
		agent = new TeaAgentServer("http-agent", "1.0", "test", "127.0.0.1", port, "/teaagent", true);
		agent.registerInstance(new TestTypes.Cluster());
		agent.registerInstance(new TestTypes.NodeProvider());
		agent.registerInstance(new TestTypes.Rack());
		TeaSolution solution = new TeaSolution("sol1", "a solution");
		solution.addMember(new TestTypes.Node("n1"));
		agent.registerSolution(solution);
		// Node n1's counter starts at 3, the value the stats test reads back.
		agent.getMetricsRegistry().createCounter("node", "n1", "hits", "Hits").inc(3);
		// These settings are made before start and are read back through /agent/info and
		// /agent/extender.
		agent.setSeparator("/");
		agent.withDocumentation("notes");
		agent.withProductExtension("ext", Collections.singletonMap("color", "blue"));
		agent.setAgentId("agent-7");
		agent.setExposePythonAPI(true);
		agent.start();
		// base includes the context path given to the constructor, so every route below is
		// relative to /teaagent.
		base = "http://127.0.0.1:" + port + "/teaagent";
	}

	@AfterClass
	public static void stopAgent() throws Exception {
		agent.stop();
	}

	/**
	 * Scans the array in order for the first item whose "name" field matches. A miss throws an
	 * AssertionError that prints the whole list, so a failure shows what was actually there.
	 */
	private static JsonNode find(JsonNode list, String name) {
		for (JsonNode item : list) {
			if (name.equals(item.get("name").asText())) {
				return item;
			}
		}
		throw new AssertionError(name + " not in " + list);
	}

	/** Reads the task until it is no longer in progress, for five seconds at most. */
	private static JsonNode finishedTask(String taskId) throws Exception {
		JsonNode task = Http.get(base + "/task/" + taskId).json();
		// The loop stops at the first status other than in_progress. A task still running after
		// the last read is returned unchanged, so the caller's assertions report it.
		for (int i = 0; i < 50 && "in_progress".equals(task.get("taskStatus").asText()); i++) {
			Thread.sleep(100);
			task = Http.get(base + "/task/" + taskId).json();
		}
		return task;
	}

	private static void assertError(Http response, int statusCode) throws Exception {
		// 499 is the HTTP status for every handled agent error; the specific code is read from the
		// body.
		assertEquals(499, response.status);
		assertEquals(statusCode, response.json().get("statusCode").asInt());
	}

	@Test
	public void metadataDescribesTheAgentAndItsTypes() throws Exception {
		JsonNode info = Http.get(base + "/agent/info").json();
		assertEquals("agent-7", info.get("id").asText());
		assertTrue(info.get("expose-python-API").asBoolean());

		JsonNode extender = Http.get(base + "/agent/extender").json();
		assertEquals("/", extender.get("separator").asText());
		assertEquals("notes", extender.get("developerNotes").asText());
		assertEquals("ext", extender.get("extensionProperties").get("entries").get(0).get("key").asText());
		JsonNode node = find(extender.get("objectType"), "node");
		assertTrue(node.get("has-config").asBoolean());
		assertTrue(node.get("has-status").asBoolean());
		// A reference's type is qualified as agent name, version and type joined by colons, here
		// "http-agent:1.0:node".
		assertEquals("http-agent:1.0:node", find(node.get("reference"), "peer").get("type").asText());
		assertTrue(find(node.get("operation"), "deploy").get("async").asBoolean());
		JsonNode times = find(find(node.get("operation"), "echo").get("parameter"), "times");
		assertTrue(times.get("optional").asBoolean());
		// The default value is reported as the text "2". The echo call without times confirms it
		// is applied: "ab" becomes "abab".
		assertEquals("2", times.get("default").asText());
		assertTrue(find(extender.get("objectType"), "cluster").get("has-children").asBoolean());
	}

	@Test
	public void objectTypesAnswerInfoMembersConfigStatusAndOperations() throws Exception {
		assertEquals("the cluster", Http.get(base + "/cluster").json().get("desc").asText());
		assertEquals("node n2", Http.get(base + "/cluster/members").json().get(1).get("name").asText());
		assertEquals("node n1", Http.get(base + "/node/n1").json().get("name").asText());
		assertEquals("n2", Http.get(base + "/rack/r1/members").json().get(1).get("key").asText());
		assertEquals(3, Http.get(base + "/node/n1/config").json().get("size").asInt());
		assertEquals("UP", Http.get(base + "/node/n1/status").json().get("state").asText());
		// Operation results are written as JSON, so a returned string arrives quoted.
		assertEquals("\"abab\"", Http.get(base + "/node/n1/echo?text=ab").body);
		assertEquals("\"ababab\"", Http.get(base + "/node/n1/echo?text=ab&times=3").body);
		// POST and PUT to resize both accept the same JSON body and both answer size 5 for an
		// input size of 4.
		assertEquals(5, Http.json("POST", base + "/node/n1/resize", "{\"name\":\"x\",\"size\":4}").json().get("size").asInt());
		assertEquals(5, Http.json("PUT", base + "/node/n1/resize", "{\"name\":\"x\",\"size\":4}").json().get("size").asInt());
		assertEquals("\"removed n2\"", Http.call("DELETE", base + "/node/n2", null, null).body);
		// The raw operation's body arrives without JSON quoting.
		assertEquals("raw 1", Http.get(base + "/cluster/raw?x=1").body);

		// A hand-built multipart body with boundary "b" and one part named "file" holding "hello".
		// The upload answer joins the file name and its contents.
		String multipart = "--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nhello\r\n--b--\r\n";
		assertEquals("\"a.txt:hello\"", Http.call("POST", base + "/cluster/upload", "multipart/form-data; boundary=b",
				multipart.getBytes(StandardCharsets.UTF_8)).body);
	}

	@Test
	public void errorsAnswerWithTheirStatus() throws Exception {
		// A facet the type lacks, an unknown key, or a parameter that cannot be converted all give
		// 400. The fail operation maps kind "state" to 409 and any other kind to 500, and a
		// truncated JSON body also gives 500.
		assertError(Http.get(base + "/cluster/config"), 400);
		assertError(Http.get(base + "/node/n1/members"), 400);
		assertError(Http.get(base + "/node/x1"), 400);
		assertError(Http.get(base + "/node/n1/echo?text=ab&times=zz"), 400);
		assertError(Http.get(base + "/node/n1/fail?kind=state"), 409);
		assertError(Http.get(base + "/node/n1/fail?kind=other"), 500);
		assertError(Http.json("POST", base + "/node/n1/resize", "{\"name\":"), 500);
		// An unknown path never reaches the agent's error mapping, so it gets a plain 404 instead
		// of 499.
		assertEquals(404, Http.get(base + "/nothing").status);
	}

	@Test
	public void referencesAndSolutions() throws Exception {
		JsonNode peer = Http.get(base + "/node/n1/reference/peer").json().get(0);
		assertEquals("n2", peer.get("key").asText());
		assertEquals("node", peer.get("type").asText());

		// The solution list carries each solution's key; a single solution is then fetched by that
		// key as a query parameter, and an unknown key is a 400 error.
		assertEquals("sol1", Http.get(base + "/agent/solutions").json().get(0).get("key").asText());
		JsonNode solution = Http.get(base + "/agent/solution?key=sol1").json();
		assertEquals("n1", solution.get("members").get(0).get("key").asText());
		assertError(Http.get(base + "/agent/solution?key=nope"), 400);
	}

	@Test
	public void asynchronousOperationsRunAsTasks() throws Exception {
		// A fresh latch, counted down further on, lets the test read t1 while it is still in
		// progress.
		TestTypes.Node.release = new CountDownLatch(1);
		// The task body carries the routing fields, the instance key and the operation's parameter
		// "what". It is completed per task with "app" or "bad".
		String deploy = "{\"objectType\":\"node\",\"operationName\":\"deploy\",\"methodType\":\"UPDATE\",\"key\":\"n1\",\"what\":";
		assertEquals("in_progress", Http.json("PUT", base + "/task/t1", deploy + "\"app\"}").json().get("taskStatus").asText());
		// t2 is started without checking its answer; its outcome is read only after the latch is
		// released.
		Http.json("PUT", base + "/task/t2", deploy + "\"bad\"}");
		assertEquals("in_progress", Http.get(base + "/task/t1").json().get("taskStatus").asText());
		TestTypes.Node.release.countDown();

		JsonNode task = finishedTask("t1");
		assertEquals("deployed app", task.get("result").asText());
		assertEquals(100, task.get("progress").asInt());
		JsonNode failed = finishedTask("t2");
		assertEquals("error", failed.get("taskStatus").asText());
		assertEquals("cannot deploy bad", failed.get("errorMessage").asText());

		// Deleting a task answers with its id, and reading it afterwards is a 400 error.
		assertEquals("t1", Http.call("DELETE", base + "/task/t1", null, null).json().get("taskId").asText());
		assertError(Http.get(base + "/task/t1"), 400);
	}

	@Test
	public void metricsShowInStats() throws Exception {
		// Stats for one key answer with an objectMetric list whose first entry holds the
		// registered counter.
		JsonNode node = Http.get(base + "/node/stats?key=n1").json().get("objectMetric").get(0);
		assertEquals(3, node.get("metric").get(0).get("metricData").get("value").asInt());
		String all = Http.get(base + "/stats").body;
		// Besides the registered hits counter, the full stats must include the other three names,
		// which this test never registers itself.
		for (String metric : new String[] { "\"hits\"", "\"pool-threads\"", "\"open-connections\"", "\"heap-used\"" }) {
			assertTrue(metric + " in " + all, all.contains(metric));
		}
	}

	/**
	 * The deprecated constructors bind every interface, so this test serves its requests without
	 * starting the server: init() and processRequest are what the server's handler calls.
	 */
	@Test
	public void theDeprecatedRouteServesTheSame() throws Exception {
		TeaAgent teaAgent = new TeaAgent("old-agent", "1.0", "test");
		TeaAgentServer server = new TeaAgentServer(teaAgent, Http.freePort());
		server.registerInstances(new TestTypes.Cluster(), new TestTypes.NodeProvider());
		server.init();
		// The exact string also fixes the field order, name before desc.
		assertEquals("{\"name\":\"cluster\",\"desc\":\"the cluster\"}", serve(server, "/cluster", Collections.<String, String>emptyMap()));
		assertEquals("\"xyxy\"", serve(server, "/node/n1/echo", Collections.singletonMap("text", "xy")));
	}

	/**
	 * Each proxy implements only what processRequest is expected to call. On the request,
	 * getParameter answers from the query map. On the response, getWriter returns a writer into a
	 * string and getStatus gives 200. Every other call returns null.
	 */
	private static String serve(TeaAgentServer server, String path, final Map<String, String> query) throws Exception {
		final StringWriter body = new StringWriter();
		final PrintWriter writer = new PrintWriter(body);
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(AgentHttpTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getName().equals("getParameter") ? query.get(args[0]) : null;
					}
				});
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(AgentHttpTest.class.getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getName().equals("getWriter") ? writer : method.getName().equals("getStatus") ? 200 : null;
					}
				});
		server.processRequest(path, request, response, MethodType.READ);
		// PrintWriter may buffer output, so it is flushed before the collected text is read.
		writer.flush();
		return body.toString();
	}
}
