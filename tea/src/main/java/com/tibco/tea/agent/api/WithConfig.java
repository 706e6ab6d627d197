/*
 * Generic contract for an object that exposes a configuration of type CONFIG.
 */
package com.tibco.tea.agent.api;

public interface WithConfig <CONFIG> {

  CONFIG getConfig();
}
