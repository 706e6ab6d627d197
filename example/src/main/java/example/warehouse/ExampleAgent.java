/*
 * Builds and runs the warehouse agent: build makes the server, registers one Warehouse with its
 * shelf provider and groups shelves a1 and a2 into a solution, returning the agent unstarted. When
 * a URL is given, main adds auto-registration with a management server, and does so before it
 * calls start.
 */
package example.warehouse;

import com.tibco.tea.agent.api.TeaSolution;
import com.tibco.tea.agent.server.TeaAgentServer;

/**
 * An agent program: it builds a TeaAgentServer for the warehouse's object types and starts it.
 * Arguments: [port, default 8080] [management server URL to register with].
 */
public class ExampleAgent {

	/**
	 * The agent, not yet started, serving on host and port under /teaagent with metrics on.
	 */
	public static TeaAgentServer build(String host, int port) {
		TeaAgentServer agent = new TeaAgentServer("warehouse-agent", "1.0.0", "Example warehouse agent", host, port,
				"/teaagent", true);
		Warehouse.Shelves shelves = new Warehouse.Shelves(agent.getMetricsRegistry(), "a1", "a2", "b1");
		agent.registerInstances(new Warehouse(shelves), shelves);
		TeaSolution aisle = new TeaSolution("aisle-a", "The shelves of aisle A");
		aisle.addMembers(shelves.getInstance("a1"), shelves.getInstance("a2"));
		agent.registerSolution(aisle);
		return agent;
	}

	public static void main(String[] args) throws Exception {
		// A port argument that is not a number throws NumberFormatException before anything is
		// built.
		TeaAgentServer agent = build("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		if (args.length > 1) {
			agent.registerAgentAutoRegisterListener(args[1]);
		}
		agent.start();
	}
}
