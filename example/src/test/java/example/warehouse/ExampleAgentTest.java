package example.warehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tibco.tea.agent.api.TeaAgentRegistrationListener;
import com.tibco.tea.agent.api.TeaServerInfo;
import com.tibco.tea.agent.internal.server.TeaAgentRegistrationException;
import com.tibco.tea.agent.internal.server.TeaAgentUnregistrationException;
import com.tibco.tea.agent.server.TeaAgentServer;

import java.net.ServerSocket;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.server.ManagementServer;

public class ExampleAgentTest {

	private final List<String> registrations = new CopyOnWriteArrayList<>();
	private ManagementServer server;
	private TeaAgentServer agent;
	private String agentURL;

	@Before
	public void startServerAndBuildAgent() throws Exception {
		server = new ManagementServer(0);
		server.start();
		int port;
		// Port 0 picks a free port, and the socket is closed at once so that the agent can bind
		// that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		agent = ExampleAgent.build("127.0.0.1", port);
		agent.addEventListener(new TeaAgentRegistrationListener() {
			@Override
			public void onAgentRegistered(TeaServerInfo serverInfo) {
				registrations.add(serverInfo.getServerUrl());
			}
		});
		agentURL = "http://127.0.0.1:" + port + "/teaagent";
	}

	@After
	public void stop() throws Exception {
		agent.stop();
		server.stop();
	}

	@Test
	public void theExampleAgentServesItsTypesAndRegisters() throws Exception {
		agent.registerAgentAutoRegisterListener(server.getURL());
		agent.start();
		assertEquals(server.getURL(), registrations.get(0));

		JsonNode extender = new ObjectMapper().readTree(new URL(agentURL + "/agent/extender"));
		StringBuilder types = new StringBuilder();
		for (JsonNode type : extender.get("objectType")) {
			types.append(type.get("name").asText()).append(' ');
		}
		// The list starts with an "agent" type that ExampleAgent never registers, then the two
		// registered types; each name is followed by a space.
		assertEquals("agent warehouse shelf ", types.toString());
	}

	@Test
	public void registrationAndUnregistration() throws Exception {
		agent.start();
		agent.autoRegisterAgent(server.getURL());
		agent.autoRegisterAgent("custom", server.getURL());
		assertEquals(2, registrations.size());
		agent.unregisterAgent(server.getURL());
		try {
			agent.unregisterAgent(server.getURL());
			fail("an agent that is not registered was unregistered");
		} catch (TeaAgentUnregistrationException e) {
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().endsWith("400: No agent named 127.0.0.1_"
					+ agentURL.substring(agentURL.lastIndexOf(':') + 1).replace('/', '_') + " is registered."));
		}
		try {
			// register refuses an empty name with IllegalArgumentException, which TaskHandler
			// turns into 400; the agent's exception carries the server's message two causes down.
			agent.autoRegisterAgent("", server.getURL());
			fail("the server accepted an empty name");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getCause() instanceof TeaAgentRegistrationException);
			assertTrue(e.getCause().getCause().getMessage().endsWith("400: The agent name is empty."));
		}
	}
}
