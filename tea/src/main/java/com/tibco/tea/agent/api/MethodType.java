package com.tibco.tea.agent.api;

/**
 * This enumeration identifies what type of method should be associated with
 * the resource: <code>READ</code>, <code>UPDATE</code> or <code>DELETE</code>.
 */
public enum MethodType
{
    /**
     * Reordering these constants changes their ordinal() values and compareTo order.
     */
    READ, UPDATE, DELETE
}
