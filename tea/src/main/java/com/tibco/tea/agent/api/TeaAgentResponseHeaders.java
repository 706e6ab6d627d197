/*
 * Holds the response headers an operation wants sent, in one plain mutable map.
 */
package com.tibco.tea.agent.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Headers an operation adds to the response. An operation that takes a parameter of this type gets
 * a fresh instance and puts its headers into getHeaders(); when it runs as a task, each is sent on
 * the task's HTTP response as "tea.agent.header.&lt;name&gt;".
 */
public class TeaAgentResponseHeaders {

    /**
     * Final and created with the object, so getHeaders never returns null.
     */
    private final Map<String, String> headers = new HashMap<String, String>();

    /**
     * Returns the live map, not a copy, so the operation puts its headers straight into it.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }
}
