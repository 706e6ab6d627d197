package com.tibco.tea.agent.api;

/**
 * The configuration of a security realm that the server sends to the agent.
 */
public interface RealmConfig {
}
