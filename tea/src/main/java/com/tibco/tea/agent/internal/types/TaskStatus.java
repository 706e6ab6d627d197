/*
 * Maps three task states to lowercase JSON strings in both directions.
 */
package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TaskStatus
{
    DONE("done"),
    IN_PROGRESS("in_progress"),
    ERROR("error");
    private String value;

    TaskStatus(String v)
    {
        value = v;
    }

    @JsonValue
    public String value()
    {
        return value;
    }

    /**
     * Matching is exact and case-sensitive: "in_progress" gives IN_PROGRESS, while "IN_PROGRESS",
     * null or any other string throws IllegalArgumentException with that string as its message.
     */
    @JsonCreator
    public static TaskStatus fromValue(String v)
    {
        for (TaskStatus c : TaskStatus.values())
        {
            if (c.value.equals(v))
            {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
