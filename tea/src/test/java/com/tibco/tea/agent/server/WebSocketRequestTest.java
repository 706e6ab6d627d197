/*
 * Starts a real agent on a free local port with the cluster and node provider registered, then
 * opens a WebSocket to it. GET requests sent as messages over the socket must return the same
 * status and body as the same paths fetched over plain HTTP. The test then checks that an unknown
 * path gives 404 and that a request blocked on the shared latch does not answer within a short
 * wait.
 */
package com.tibco.tea.agent.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.tibco.tea.transport.http.TeaCommunicationController;
import com.tibco.tea.transport.http.TeaRequestMessage;
import com.tibco.tea.transport.http.TeaResponseMessage;
import com.tibco.tea.transport.http.TeaWebSocket;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Test;

public class WebSocketRequestTest {

	@Test
	public void requestsOverTheSocketGetTheHttpAnswers() throws Exception {
		int port = Http.freePort();
		TeaAgentServer agent = new TeaAgentServer("ws-agent", "1.0", "test", "127.0.0.1", port, "/teaagent", false);
		agent.registerInstance(new TestTypes.Cluster());
		agent.registerInstance(new TestTypes.NodeProvider());
		agent.start();
		TeaCommunicationController client = new TeaCommunicationController();
		try {
			String base = "http://127.0.0.1:" + port + "/teaagent";
			TeaWebSocket socket = client.createConnection(URI.create("ws://127.0.0.1:" + port + "/teaagent"));
			// The last path uses percent-encoded '+', '&' and '=', so both transports must decode
			// the query alike; the expected text is "a+b&c=" twice.
			for (String path : new String[] { "/agent/info", "/cluster", "/node/n1/echo?text=ab&times=3",
					"/node/n1/echo?text=a%2Bb%26c%3D&times=2" }) {
				TeaResponseMessage response = request(socket, path);
				assertEquals(200, response.getHeaders().getStatusCode());
				assertEquals(Http.get(base + path).body, new String(response.getBodyAsBytes(), StandardCharsets.UTF_8));
			}
			assertEquals(404, request(socket, "/nothing/here").getHeaders().getStatusCode());

			// A fresh latch is needed because an earlier test may have left the old one at zero,
			// which would let hold answer at once.
			TestTypes.Node.release = new CountDownLatch(1);
			Future<TeaResponseMessage> held = socket.sendRequest(new TeaRequestMessage()
					.setHeaders(new TeaRequestMessage.TeaRequestHeaders().setUri(URI.create("/cluster/hold")).setMethodType("GET")));
			try {
				// The timeout is the expected result here; a response within 300 ms fails the
				// test.
				held.get(300, TimeUnit.MILLISECONDS);
				fail("an answer that does not come in time times out");
			} catch (TimeoutException expected) {
			} finally {
				// Counting down in finally frees the server thread stuck in hold before the agent
				// is stopped.
				TestTypes.Node.release.countDown();
			}
		} finally {
			client.close();
			agent.stop();
		}
	}

	private static TeaResponseMessage request(TeaWebSocket socket, String uri) throws Exception {
		TeaRequestMessage request = new TeaRequestMessage()
				.setHeaders(new TeaRequestMessage.TeaRequestHeaders().setUri(URI.create(uri)).setMethodType("GET"));
		// Each plain request is allowed up to ten seconds before get throws TimeoutException.
		return socket.sendRequest(request).get(10, TimeUnit.SECONDS);
	}
}
