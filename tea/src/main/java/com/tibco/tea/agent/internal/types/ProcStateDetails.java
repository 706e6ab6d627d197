/*
 * Holds a state record as a Jackson-mapped, serializable bean. It carries a state string, a name,
 * pid and pPid ids, and tty, nice, priority, threads and processor values. Values are stored
 * exactly as set with no validation, and null fields are omitted from the JSON output.
 */
package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProcStateDetails implements Serializable
{
    /**
     * Keep this value stable; changing it breaks loading of instances serialized earlier.
     */
    private static final long serialVersionUID = -5138282520211400810L;

    @JsonProperty("state")
    protected String state;

    @JsonProperty("name")
    protected String name;

    /**
     * pid, pPid and threads are Long, while tty, nice, priority and processor are Integer, so
     * callers must pass the matching boxed type.
     */
    @JsonProperty("pid")
    protected Long pid;

    @JsonProperty("pPid")
    protected Long pPid;

    @JsonProperty("tty")
    protected Integer tty;

    /**
     * No range is enforced on nice or priority, so negative or out-of-range numbers pass through
     * unchanged.
     */
    @JsonProperty("nice")
    protected Integer nice;

    @JsonProperty("priority")
    protected Integer priority;

    @JsonProperty("threads")
    protected Long threads;

    @JsonProperty("processor")
    protected Integer processor;

    public String getState()
    {
        return state;
    }

    public void setState(String value)
    {
        this.state = value;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String value)
    {
        this.name = value;
    }

    public Long getPid()
    {
        return pid;
    }

    public void setPid(Long value)
    {
        this.pid = value;
    }

    public Long getPPid()
    {
        return pPid;
    }

    public void setPPid(Long value)
    {
        this.pPid = value;
    }

    public Integer getTty()
    {
        return tty;
    }

    public void setTty(Integer value)
    {
        this.tty = value;
    }

    public Integer getNice()
    {
        return nice;
    }

    public void setNice(Integer value)
    {
        this.nice = value;
    }

    public Integer getPriority()
    {
        return priority;
    }

    public void setPriority(Integer value)
    {
        this.priority = value;
    }

    public Long getThreads()
    {
        return threads;
    }

    public void setThreads(Long value)
    {
        this.threads = value;
    }

    public Integer getProcessor()
    {
        return processor;
    }

    public void setProcessor(Integer value)
    {
        this.processor = value;
    }
}
