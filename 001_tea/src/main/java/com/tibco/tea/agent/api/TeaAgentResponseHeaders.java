package com.tibco.tea.agent.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Headers an operation adds to its HTTP response. An operation that takes a parameter of this type
 * gets a fresh instance and puts its headers into getHeaders(); each is sent as
 * "tea.agent.header.&lt;name&gt;".
 */
public class TeaAgentResponseHeaders {

    private final Map<String, String> headers = new HashMap<String, String>();

    public Map<String, String> getHeaders() {
        return headers;
    }
}
