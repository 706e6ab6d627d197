/*
 * Wraps a single total count as a serializable JSON bean; when total is null, the output object
 * has no total key at all and is written as {}.
 */
package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProcFdDetails implements Serializable
{
    private static final long serialVersionUID = -8741259200931744505L;
    @JsonProperty("total")
    protected Long total;

    public Long getTotal()
    {
        return total;
    }

    public void setTotal(Long value)
    {
        this.total = value;
    }
}
