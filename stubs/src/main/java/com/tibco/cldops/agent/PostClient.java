/*
 * Stand-in for the JVM-monitoring agent, which can't be had: how the attached agent hands its
 * figures back. This stand-in knows one way, FILE.
 */
package com.tibco.cldops.agent;

import java.io.IOException;

public interface PostClient {

	enum Protocol {
		FILE
	}

	/**
	 * Posts the JSON figures under the given name.
	 */
	void post(String name, String json) throws IOException;
}
