/*
 * Checks that persistence is unavailable until a database configuration is put to the agent. The
 * test then shares a node into an in-memory H2 database and reads it back three ways: alone, with
 * its closure and by type. Finally it unshares the node and checks it is gone.
 */
package com.tibco.tea.agent.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.tibco.tea.agent.api.TeaPersistence;
import com.tibco.tea.agent.support.TeaIllegalStateException;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class PersistenceTest {

	@Test
	public void sharedObjectsAndTheirClosureAreKeptInTheDatabase() throws Exception {
		int port = Http.freePort();
		TeaAgentServer agent = new TeaAgentServer("persist-agent", "1.0", "test", "127.0.0.1", port, "/teaagent", false);
		agent.registerInstance(new TestTypes.NodeProvider());
		agent.start();
		try {
			try {
				agent.getPersistence();
				fail("persistence without a configuration");
			} catch (TeaIllegalStateException expected) {
			}
			// In H2, DB_CLOSE_DELAY=-1 keeps the in-memory database alive for the life of the JVM,
			// even after its connections close.
			assertEquals(200, Http.json("PUT", "http://127.0.0.1:" + port + "/teaagent/agent/setAgentPersistenceConfig",
					"{\"connectionUrl\":\"jdbc:h2:mem:shared;DB_CLOSE_DELAY=-1\",\"username\":\"sa\",\"password\":\"\"}").status);

			TeaPersistence persistence = agent.getPersistence();
			// A separate provider instance supplies n1; the provider registered with the agent is
			// not used here.
			TestTypes.NodeProvider nodes = new TestTypes.NodeProvider();
			persistence.share(nodes.getInstance("n1"));

			JSONObject n1 = persistence.getObject("persist-agent", "node", "n1");
			assertEquals("node n1", n1.get("name"));
			Map<String, JSONObject> closure = persistence.getObjectClosure("persist-agent", "node", "n1");
			// The closure holds two objects, and the node type lists two objects, although only n1
			// was shared.
			assertEquals(2, closure.size());
			assertEquals(2, persistence.getObjects("persist-agent", "node").size());

			persistence.unshare(nodes.getInstance("n1"));
			// After unsharing, n1 is gone while one node remains stored under the type.
			assertNull(persistence.getObject("persist-agent", "node", "n1"));
			assertEquals(1, persistence.getObjects("persist-agent", "node").size());
		} finally {
			agent.stop();
		}
	}
}
