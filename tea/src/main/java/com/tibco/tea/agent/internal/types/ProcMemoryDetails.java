/*
 * Holds six Long figures under the JSON keys size, resident, share, minorFaults, majorFaults and
 * pageFaults, as a Jackson-mapped, serializable bean. The class stores whatever it is given. It
 * computes nothing and keeps no relation between the three fault counts, so pageFaults is not
 * derived from the other two here. Unset fields are null and are omitted from JSON.
 */
package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProcMemoryDetails implements Serializable
{
    private static final long serialVersionUID = 5050818560544348349L;

    /**
     * Boxed types let each figure be absent on its own; a reader must check for null before
     * unboxing, or a NullPointerException follows.
     */
    @JsonProperty("size")
    protected Long size;

    @JsonProperty("resident")
    protected Long resident;

    @JsonProperty("share")
    protected Long share;

    @JsonProperty("minorFaults")
    protected Long minorFaults;

    @JsonProperty("majorFaults")
    protected Long majorFaults;

    @JsonProperty("pageFaults")
    protected Long pageFaults;

    public Long getSize()
    {
        return size;
    }

    public void setSize(Long value)
    {
        this.size = value;
    }

    public Long getResident()
    {
        return resident;
    }

    public void setResident(Long value)
    {
        this.resident = value;
    }

    public Long getShare()
    {
        return share;
    }

    public void setShare(Long value)
    {
        this.share = value;
    }

    public Long getMinorFaults()
    {
        return minorFaults;
    }

    public void setMinorFaults(Long value)
    {
        this.minorFaults = value;
    }

    public Long getMajorFaults()
    {
        return majorFaults;
    }

    public void setMajorFaults(Long value)
    {
        this.majorFaults = value;
    }

    public Long getPageFaults()
    {
        return pageFaults;
    }

    public void setPageFaults(Long value)
    {
        this.pageFaults = value;
    }
}
