/*
 * Builds a Jetty server connector and attaches a connection listener that keeps three agent
 * metrics: a counter of open connections, a per-second meter of opened ones and a timer of how
 * long each lasted.
 */
package com.tibco.tea.agent.internal.server;

import com.tibco.tea.agent.metrics.Counter;
import com.tibco.tea.agent.metrics.Meter;
import com.tibco.tea.agent.metrics.MetricsRegistry;
import com.tibco.tea.agent.metrics.Timer;

import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.io.Connection;
import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * The agent server's connector, which counts its open connections, the rate they are opened at
 * and how long they last, as metrics of the agent object.
 */
public class InstrumentedServerConnector extends ServerConnector {

	public InstrumentedServerConnector(Server server, int acceptors, int selectors,
			MetricsRegistry metricsRegistry, ConnectionFactory... factories) {
		// The superclass must be built first; addBean then registers the listener, so Jetty
		// notifies it of every connection this connector opens and closes.
		super(server, acceptors, selectors, factories);
		String type = TeaAgentServerUtil.AGENT_METRICS_TYPE;
		final Counter open = metricsRegistry.createCounter(type, type, "open-connections",
				"Open HTTP connections");
		final Meter opened = metricsRegistry.createMeter(type, type, "connections",
				"HTTP connections opened", TimeUnit.SECONDS);
		final Timer duration = metricsRegistry.createTimer(type, type, "connection-time",
				"How long HTTP connections last", TimeUnit.MILLISECONDS, TimeUnit.SECONDS);
		addBean(new Connection.Listener() {
			@Override
			public void onOpened(Connection connection) {
				// The counter goes up here and back down on close, so it always holds the
				// connections open right now.
				open.inc();
				opened.mark();
			}

			@Override
			public void onClosed(Connection connection) {
				open.dec();
				// Lifetime is wall-clock now minus the connection's creation time. A connection
				// created at 1000 ms and closed at 4500 ms records 3500 ms.
				duration.update(System.currentTimeMillis() - connection.getCreatedTimeStamp(),
						TimeUnit.MILLISECONDS);
			}
		});
	}
}
