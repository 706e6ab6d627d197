/*
 * Holds one set of CPU figures as a plain bean that Jackson maps to and from JSON and that Java
 * serialization can also carry. Each setter stores its value as given, with no checks and no
 * derived values. Because the class excludes nulls, any field left unset is dropped from the JSON
 * output rather than written as null.
 */
package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProcCpuDetails implements Serializable
{
    /**
     * Keep this value fixed so that instances already serialized stay readable after the class is
     * edited; changing it makes those stored forms fail to load.
     */
    private static final long serialVersionUID = 1716467939344399205L;

    @JsonProperty("percent")
    protected Double percent;

    @JsonProperty("lastTime")
    protected Long lastTime;

    @JsonProperty("startTime")
    protected Long startTime;

    @JsonProperty("user")
    protected Long user;

    @JsonProperty("sys")
    protected Long sys;

    @JsonProperty("total")
    protected Long total;

    public Double getPercent()
    {
        return percent;
    }

    public void setPercent(Double value)
    {
        this.percent = value;
    }

    public Long getLastTime()
    {
        return lastTime;
    }

    public void setLastTime(Long value)
    {
        this.lastTime = value;
    }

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
