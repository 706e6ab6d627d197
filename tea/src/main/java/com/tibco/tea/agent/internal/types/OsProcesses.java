/*
 * Holds a list of OsProcess entries under the JSON key OsProcess, together with seven count
 * fields. The counts are stored separately and never computed from the list, so total and the
 * per-state numbers may disagree with the list size. The list has no setter; callers fill it
 * through getOsProcess.
 */
package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class OsProcesses
    implements Serializable
{


    private final static long serialVersionUID =  -1294996307638705683L;
    @JsonProperty(value = "OsProcess", required = true)
    protected List<OsProcess> osProcess;
    @JsonProperty("total")
    protected Long total;
    @JsonProperty("idle")
    protected Long idle;
    @JsonProperty("running")
    protected Long running;
    @JsonProperty("sleeping")
    protected Long sleeping;
    @JsonProperty("stopped")
    protected Long stopped;
    @JsonProperty("zombie")
    protected Long zombie;
    @JsonProperty("threads")
    protected Long threads;

    /**
     * Creates the list on first call and returns the live list, not a copy. If this is never
     * called, the field stays null and the OsProcess key is omitted from written JSON despite
     * required = true. After one call with no adds, the list is written as an empty array.
     */
    public List<OsProcess> getOsProcess() {
        if (osProcess == null) {
            osProcess = new ArrayList<OsProcess>();
        }
        return this.osProcess;
    }

    public Long getTotal(){
        return this.total;
    }

    public void setTotal(Long value){
        this.total = value;
    }

    public Long getIdle(){
        return this.idle;
    }

    public void setIdle(Long value){
        this.idle = value;
    }

    public Long getRunning(){
        return this.running;
    }

    public void setRunning(Long value){
        this.running = value;
    }

    public Long getSleeping(){
        return this.sleeping;
    }

    public void setSleeping(Long value){
        this.sleeping = value;
    }

    public Long getStopped(){
        return this.stopped;
    }

    public void setStopped(Long value){
        this.stopped = value;
    }

    public Long getZombie(){
        return this.zombie;
    }

    public void setZombie(Long value){
        this.zombie = value;
    }

    public Long getThreads(){
        return this.threads;
    }

    public void setThreads(Long value){
        this.threads = value;
    }


}
