package com.tibco.tea.agent.api;

/**
 * Indicates that this object is stored in Tea server as configuration object
 */
public interface WithServerStoredConfig {
}
