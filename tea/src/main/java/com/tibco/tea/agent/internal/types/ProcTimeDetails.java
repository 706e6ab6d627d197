/*
 * Holds startTime, user, sys and total as Long values in a serializable, Jackson-mapped bean that
 * omits null fields. ProcCpuDetails uses the same four keys and types but shares no supertype with
 * this class, so a change to one is not reflected in the other.
 */
package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProcTimeDetails implements Serializable
{
    private static final long serialVersionUID = -5966221699047958552L;

    @JsonProperty("startTime")
    protected Long startTime;

    @JsonProperty("user")
    protected Long user;

    @JsonProperty("sys")
    protected Long sys;

    /**
     * Stored independently of the other fields; total is not computed from user and sys here.
     */
    @JsonProperty("total")
    protected Long total;

    public Long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(Long value)
    {
        this.startTime = value;
    }

    public Long getUser()
    {
        return user;
    }

    public void setUser(Long value)
    {
        this.user = value;
    }

    public Long getSys()
    {
        return sys;
    }

    public void setSys(Long value)
    {
        this.sys = value;
    }

    public Long getTotal()
    {
        return total;
    }

    public void setTotal(Long value)
    {
        this.total = value;
    }
}
