/*
 * Pairs a name with a cwd string in a small Jackson-mapped, serializable bean; both are stored as
 * given and omitted from JSON when null.
 */
package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProcExeDetails implements Serializable
{
    /**
     * Keep this value stable to stay compatible with instances already serialized.
     */
    private static final long serialVersionUID = -8799487993604001326L;

    @JsonProperty("name")
    protected String name;

    @JsonProperty("cwd")
    protected String cwd;

    public String getName()
    {
        return name;
    }

    public void setName(String value)
    {
        this.name = value;
    }

    public String getCwd()
    {
        return cwd;
    }

    public void setCwd(String value)
    {
        this.cwd = value;
    }
}
