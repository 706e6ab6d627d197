/*
 * Starts an agent and connects to its web socket as the management server would. Everything that
 * arrives goes into one queue: event batches the agent sends to the /events handler, and strings
 * written by the LDAP-realm and session listeners. Each test calls connect with a notification
 * interval, then polls the queue with timeouts. With a batch size of 2 and a long interval, a
 * single event waits, while notifyNow and an interval of zero send at once. The connection and
 * agent are closed after every test.
 */
package com.tibco.tea.agent.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.tibco.tea.agent.api.TeaLdapConfigurationEvent;
import com.tibco.tea.agent.api.TeaLdapConfigurationListener;
import com.tibco.tea.agent.api.TeaSessionEvent;
import com.tibco.tea.agent.api.TeaSessionListener;
import com.tibco.tea.agent.events.Event;
import com.tibco.tea.agent.internal.NotificationServiceImpl;
import com.tibco.tea.transport.http.TeaCommunicationController;
import com.tibco.tea.transport.http.TeaRequestMessage;
import com.tibco.tea.transport.http.TeaRequestMessageHandler;
import com.tibco.tea.transport.http.TeaResponseMessage;
import com.tibco.tea.transport.http.TeaWebSocket;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * The test plays the management server: it connects to the agent's web socket with the
 * library's own controller, subscribes to events and sends the server's notices.
 */
public class ServerConnectionTest {

	/**
	 * Holds both JsonNode events and listener strings, so each test casts what it polls to the
	 * type it expects.
	 */
	private final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
	private TeaAgentServer agent;
	private TeaCommunicationController server;
	private TeaWebSocket socket;

	/** Starts the agent with the given event interval and connects to it. */
	private void connect(long interval) throws Exception {
		int port = Http.freePort();
		agent = new TeaAgentServer("events-agent", "1.0", "test", "127.0.0.1", port, "/teaagent", false);
		agent.registerInstance(new TestTypes.NodeProvider());
		// With a batch size of 2, one event on its own waits for the interval, and a second
		// notification fills the batch.
		agent.setEventNotificationBatchSize(2);
		((NotificationServiceImpl) agent.getNotificationService()).setNotificationInterval(interval);
		agent.addEventListener(new TeaLdapConfigurationListener() {
			@Override
			public void onRealmAdded(TeaLdapConfigurationEvent event) {
				received.add("added " + event.getRealmConfig().getServerUrl());
				// The realm config's printed form is queued too, so a test can check that it does
				// not show the bind password.
				received.add(event.getRealmConfig().toString());
			}

			@Override
			public void onRealmUpdated(TeaLdapConfigurationEvent event) {
				received.add("updated " + event.getRealmName());
			}

			@Override
			public void onRealmDeleted(TeaLdapConfigurationEvent event) {
				received.add("deleted " + event.getRealmName());
			}
		});
		agent.addEventListener(new TeaSessionListener() {
			@Override
			public void onSessionDestroyed(TeaSessionEvent event) {
				received.add("session " + event.getTeaSession().id());
			}
		});
		agent.start();

		server = new TeaCommunicationController();
		// Registered before connecting, so the first batch has a handler. It queues each element
		// of the JSON array body as a separate event, then answers 200; a parse failure is
		// rethrown unchecked.
		server.registerRequestMessageHandler("/events", new String[] { "PUT" }, new TeaRequestMessageHandler() {
			@Override
			public void onRequest(TeaWebSocket webSocket, TeaRequestMessage message, Map<String, Object> parameters) {
				try {
					for (JsonNode event : Http.JSON.readTree(message.getBodyAsBytes())) {
						received.add(event);
					}
					webSocket.sendResponse(message, new TeaResponseMessage()
							.setHeaders(new TeaResponseMessage.TeaResponseHeaders().setStatusCode(200)));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		// The web socket URI uses the agent's context path; each request below is routed by the
		// uri in its own headers.
		socket = server.createConnection(URI.create("ws://127.0.0.1:" + port + "/teaagent"));
	}

	@After
	public void close() throws Exception {
		server.close();
		agent.stop();
	}

	/**
	 * Sends one JSON request over the socket and returns the response's status code. If no
	 * response arrives within 10 seconds, the wait throws.
	 */
	private int send(String method, String uri, String json) throws Exception {
		TeaRequestMessage request = new TeaRequestMessage().setHeaders(new TeaRequestMessage.TeaRequestHeaders()
				.setUri(URI.create(uri)).setMethodType(method).setContentType("application/json"));
		request.setBody(json.getBytes(StandardCharsets.UTF_8));
		return socket.sendRequest(request).get(10, TimeUnit.SECONDS).getHeaders().getStatusCode();
	}

	@Test
	public void subscribedEventsReachTheServerInBatches() throws Exception {
		connect(60000);
		// Subscribes to STATUS_CHANGE for every node key, given under the ___ALL___ key.
		assertEquals(200, send("PUT", "/agent/replaceSubscriptions", "{\"node\":{\"___ALL___\":[\"STATUS_CHANGE\"]}}"));
		TestTypes.Node node = new TestTypes.NodeProvider().getInstance("n1");
		agent.getNotificationService().notify(node, Event.EventType.STATUS_CHANGE, "down");
		// With a 60-second interval and only one event queued, nothing is sent within 300 ms.
		assertNull("the batch is not full yet", received.poll(300, TimeUnit.MILLISECONDS));
		// This unsubscribed CONFIG_CHANGE fills the batch of two; only the subscribed
		// STATUS_CHANGE reaches the server.
		agent.getNotificationService().notify(node, Event.EventType.CONFIG_CHANGE, "resized");

		JsonNode event = (JsonNode) received.poll(10, TimeUnit.SECONDS);
		assertEquals("STATUS_CHANGE", event.get("type").asText());
		assertEquals("n1", event.get("key").asText());
		assertEquals("down", event.get("data").asText());
		assertNull("the config change is not subscribed", received.poll(300, TimeUnit.MILLISECONDS));

		// notifyNow sends a single event without waiting for the batch to fill or the interval to
		// pass.
		agent.getNotificationService().notifyNow(new Event("n2", "node", Event.EventType.STATUS_CHANGE, "up"));
		assertEquals("n2", ((JsonNode) received.poll(10, TimeUnit.SECONDS)).get("key").asText());
	}

	@Test
	public void noticesFromTheServerReachTheListeners() throws Exception {
		connect(60000);
		assertEquals(200, send("PUT", "/agent/ldap-realm-added?realmName=r1",
				"{\"realmName\":\"r1\",\"serverUrl\":\"ldap://h\",\"bindPassword\":\"pw1\"}"));
		assertEquals("added ldap://h", received.poll(10, TimeUnit.SECONDS));
		// The second item queued by onRealmAdded is the config's printed form.
		assertFalse("the printed realm shows no password", ((String) received.poll(10, TimeUnit.SECONDS)).contains("pw1"));
		assertEquals(200, send("PUT", "/agent/ldap-realm-updated?realmName=r1", "{\"realmName\":\"r1\"}"));
		assertEquals("updated r1", received.poll(10, TimeUnit.SECONDS));
		assertEquals(200, send("PUT", "/agent/ldap-realm-deleted?realmName=r1", "{}"));
		assertEquals("deleted r1", received.poll(10, TimeUnit.SECONDS));
		assertEquals(200, send("PUT", "/agent/sessionDestroyed", "{\"sessionId\":\"s1\"}"));
		assertEquals("session s1", received.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void anIntervalOfZeroSendsEachEventAtOnce() throws Exception {
		// An interval of zero sends each event without waiting for a batch.
		connect(0);
		assertEquals(200, send("PUT", "/agent/replaceSubscriptions", "{\"node\":{\"___ALL___\":[\"STATUS_CHANGE\"]}}"));
		agent.getNotificationService().notify(new TestTypes.NodeProvider().getInstance("n1"), Event.EventType.STATUS_CHANGE, "down");
		assertEquals("n1", ((JsonNode) received.poll(10, TimeUnit.SECONDS)).get("key").asText());
	}
}
