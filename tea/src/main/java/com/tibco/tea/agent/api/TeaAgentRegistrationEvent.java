package com.tibco.tea.agent.api;

import java.util.EventObject;

/**
 * An event object that encapsulates a <code>TeaServerInfo</code>.
 *
 */
public class TeaAgentRegistrationEvent extends EventObject {

    private static final long serialVersionUID = -7845527537011096977L;

    /**
     * Constructs the <code>TeaAgentRegistrationEvent</code> object using the
     * specified source.
     * @param source represents <code>TeaServerInfo</code> object
     */
    public TeaAgentRegistrationEvent(TeaServerInfo source) {
        // EventObject throws IllegalArgumentException for a null source, so serverInfo must not be
        // null.
        super(source);
    }

    /**
     * Returns the source <code>TeaServerInfo</code> object.
     * @return the {@link TeaServerInfo} instance
     */
    public TeaServerInfo getTeaServerInfo() {
        // The cast holds because the constructor only accepts a TeaServerInfo.
        return (TeaServerInfo) super.getSource();
    }
}
