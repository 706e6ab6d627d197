package com.tibco.tea.agent.api;

/**
 * This interface represents the type of object that contains 
 * information about the substrate status and management.
 * <p>
 * This interface extends {@link SingletonTeaObject}.
 *
 */
public interface TeaConnectionObject extends SingletonTeaObject {
}
