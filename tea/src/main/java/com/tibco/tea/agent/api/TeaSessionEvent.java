/*
 * Event object whose source is always the TeaSession passed to the constructor, so the cast in
 * getTeaSession holds.
 */
package com.tibco.tea.agent.api;

import java.util.EventObject;

public class TeaSessionEvent extends EventObject {
    private static final long serialVersionUID = 8863776336955050050L;
    public TeaSessionEvent(TeaSession source) {
        super(source);
    }

    public TeaSession getTeaSession() {
        return (TeaSession) super.getSource();
    }
}
