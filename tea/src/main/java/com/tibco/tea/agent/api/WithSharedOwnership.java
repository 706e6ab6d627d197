/*
 * Marker interface that declares no methods, so types opt in by implementing it.
 */
package com.tibco.tea.agent.api;

public interface WithSharedOwnership {
}
