/*
 * Stand-in for the management server that agents register with, which can't be had. It answers
 * the registerAgent and unRegisterAgent tasks that agents PUT to /teaa/task. On registration it
 * reads the agent's /agent/info with the teaserverurl header, connects to the agent's web socket
 * through the library's own TeaCommunicationController, subscribes to every event of the agent's
 * object types and prints the events the agent pushes to /events. On unregistration it drops the
 * agent. It listens on 127.0.0.1.
 */
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tibco.tea.transport.http.TeaCommunicationController;
import com.tibco.tea.transport.http.TeaRequestMessage;
import com.tibco.tea.transport.http.TeaRequestMessageHandler;
import com.tibco.tea.transport.http.TeaResponseMessage;
import com.tibco.tea.transport.http.TeaWebSocket;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;

public class ManagementServer {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final Server server = new Server();
	private final TeaCommunicationController controller;
	private final Map<String, TeaWebSocket> agents = new ConcurrentHashMap<>();

	public ManagementServer(int port) throws Exception {
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(port);
		server.addConnector(connector);
		server.setHandler(new TaskHandler());
		controller = new TeaCommunicationController(MAPPER);
		controller.registerRequestMessageHandler("/events", new String[] { "PUT" }, new TeaRequestMessageHandler() {
			@Override
			public void onRequest(TeaWebSocket webSocket, TeaRequestMessage message, Map<String, Object> parameters) {
				for (JsonNode event : read(message.getBodyAsBytes())) {
					System.out.println("event from " + webSocket.getDestinationURI() + ": " + event);
				}
				try {
					webSocket.sendResponse(message, new TeaResponseMessage()
							.setHeaders(new TeaResponseMessage.TeaResponseHeaders().setStatusCode(200)));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void main(String[] args) throws Exception {
		ManagementServer managementServer = new ManagementServer(args.length > 0 ? Integer.parseInt(args[0]) : 8777);
		managementServer.start();
		System.out.println("Management server stand-in listening on " + managementServer.getURL());
		managementServer.server.join();
	}

	public void start() throws Exception {
		server.start();
	}

	public void stop() throws Exception {
		server.stop();
		controller.close();
	}

	public String getURL() {
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	private static JsonNode read(byte[] json) {
		try {
			return MAPPER.readTree(json);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private void register(String name, String url) throws Exception {
		if (name.isEmpty()) {
			throw new IllegalArgumentException("The agent name is empty.");
		}
		HttpURLConnection info = (HttpURLConnection) new URL(url + "/agent/info").openConnection();
		info.setRequestProperty("teaserverurl", getURL());
		if (info.getResponseCode() != 200) {
			throw new IllegalStateException("The agent at " + url + " answered " + info.getResponseCode());
		}
		JsonNode extender = MAPPER.readTree(new URL(url + "/agent/extender"));
		TeaWebSocket socket = controller.createConnection(URI.create(url.replaceFirst("^http", "ws")));
		Map<String, Map<String, Object>> subscriptions = new LinkedHashMap<>();
		for (JsonNode type : extender.get("objectType")) {
			subscriptions.put(type.get("name").asText(),
					Collections.<String, Object>singletonMap("___ALL___", Collections.singletonList("ANY")));
		}
		TeaRequestMessage subscribe = new TeaRequestMessage().setHeaders(new TeaRequestMessage.TeaRequestHeaders()
				.setUri(URI.create("/agent/replaceSubscriptions")).setMethodType("PUT").setContentType("application/json"));
		subscribe.setBody(MAPPER.writeValueAsBytes(subscriptions));
		int status = socket.sendRequest(subscribe).get(30, TimeUnit.SECONDS).getHeaders().getStatusCode();
		if (status != 200) {
			throw new IllegalStateException("The agent at " + url + " refused the subscriptions with " + status);
		}
		TeaWebSocket previous = agents.put(name, socket);
		if (previous != null) {
			previous.close();
		}
		System.out.println("registered agent " + name + " at " + url);
	}

	private void unregister(String name) {
		TeaWebSocket socket = agents.remove(name);
		if (socket == null) {
			throw new IllegalArgumentException("No agent named " + name + " is registered.");
		}
		socket.close();
		System.out.println("unregistered agent " + name);
	}

	private final class TaskHandler extends AbstractHandler {
		@Override
		public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
				throws IOException {
			baseRequest.setHandled(true);
			if (!"/teaa/task".equals(target) || !"PUT".equals(request.getMethod())) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			JsonNode task = MAPPER.readTree(request.getInputStream());
			String operation = task.path("operation").asText();
			JsonNode params = task.path("params");
			int status = HttpServletResponse.SC_OK;
			String message;
			try {
				if ("registerAgent".equals(operation)) {
					register(params.path("name").asText(), params.path("url").asText());
					message = "registered";
				} else if ("unRegisterAgent".equals(operation)) {
					unregister(params.path("name").asText());
					message = "unregistered";
				} else {
					status = HttpServletResponse.SC_BAD_REQUEST;
					message = "Unknown operation " + operation;
				}
			} catch (Exception e) {
				status = e instanceof IllegalArgumentException ? HttpServletResponse.SC_BAD_REQUEST : HttpServletResponse.SC_BAD_GATEWAY;
				message = e.getMessage();
			}
			response.setStatus(status);
			response.setContentType("application/json");
			MAPPER.writeValue(response.getOutputStream(), Collections.singletonMap("message", message));
		}
	}
}
