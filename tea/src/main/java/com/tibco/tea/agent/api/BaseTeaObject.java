package com.tibco.tea.agent.api;

/**
 * Minimal contract for any shown object: a display name plus a description.
 */
public interface BaseTeaObject {

    /**
     * getName returns the name that should be used if the
     * object should be shown in an UI
     *
     * @return objectDisplayName what to display for UI
     */
    public abstract String getName();

    /**
     * @return description of object
     */
    public abstract String getDescription();

}
