/*
 * Listener that is called with a session event when a session is destroyed.
 */
package com.tibco.tea.agent.api;

import java.util.EventListener;

public interface TeaSessionListener extends EventListener {

    void onSessionDestroyed(TeaSessionEvent event);
}
