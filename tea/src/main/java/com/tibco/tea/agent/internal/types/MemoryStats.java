/*
 * Carries six memory figures as primitive longs with plain getters and setters for Jackson
 * mapping. Nothing here derives one figure from another or checks that they add up.
 */
package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class MemoryStats
    implements Serializable
{


    private final static long serialVersionUID =  -1275990558780159627L;
    /**
     * Primitive fields start at 0 and can never be null, so NON_NULL never drops them. A fresh
     * instance writes all six keys with value 0, and a key absent from input JSON leaves its field
     * at 0.
     */
    @JsonProperty
    protected long ram;
    @JsonProperty
    protected long total;
    @JsonProperty
    protected long used;
    @JsonProperty
    protected long free;
    @JsonProperty
    protected long actualUsed;
    @JsonProperty
    protected long actualFree;

    public long getRam(){
        return this.ram;
    }

    public void setRam(long value){
        this.ram = value;
    }

    public long getTotal(){
        return this.total;
    }

    public void setTotal(long value){
        this.total = value;
    }

    public long getUsed(){
        return this.used;
    }

    public void setUsed(long value){
        this.used = value;
    }

    public long getFree(){
        return this.free;
    }

    public void setFree(long value){
        this.free = value;
    }

    public long getActualUsed(){
        return this.actualUsed;
    }

    public void setActualUsed(long value){
        this.actualUsed = value;
    }

    public long getActualFree(){
        return this.actualFree;
    }

    public void setActualFree(long value){
        this.actualFree = value;
    }


}
