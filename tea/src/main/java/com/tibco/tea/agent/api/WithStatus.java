/*
 * Contract for an object that reports its current agent object status.
 */
package com.tibco.tea.agent.api;

import com.tibco.tea.agent.types.AgentObjectStatus;

public interface WithStatus {

  AgentObjectStatus getStatus();
}
