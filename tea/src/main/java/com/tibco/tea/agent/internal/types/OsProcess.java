/*
 * Groups seven detail objects for one process entry, each under its own capitalized JSON key such
 * as ProcCpuDetails, with a plain getter and setter per part. Any part can be null independently,
 * and a null part is left out of written JSON, so a consumer cannot assume all seven keys are
 * present. No part refers to another, and nothing here checks that they describe the same process.
 */
package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class OsProcess
    implements Serializable
{


    private final static long serialVersionUID =  9188896174545119108L;
    /**
     * The JSON keys are the capitalized type names, not the field names. Renaming a field leaves
     * the JSON unchanged, but editing an annotation value changes the wire format.
     */
    @JsonProperty("ProcCpuDetails")
    protected ProcCpuDetails procCpuDetails;
    @JsonProperty("ProcCredentials")
    protected ProcCredentials procCredentials;
    @JsonProperty("ProcExeDetails")
    protected ProcExeDetails procExeDetails;
    @JsonProperty("ProcFdDetails")
    protected ProcFdDetails procFdDetails;
    @JsonProperty("ProcMemoryDetails")
    protected ProcMemoryDetails procMemoryDetails;
    @JsonProperty("ProcStateDetails")
    protected ProcStateDetails procStateDetails;
    @JsonProperty("ProcTimeDetails")
    protected ProcTimeDetails procTimeDetails;

    public ProcCpuDetails getProcCpuDetails(){
        return this.procCpuDetails;
    }

    public void setProcCpuDetails(ProcCpuDetails value){
        this.procCpuDetails = value;
    }

    public ProcCredentials getProcCredentials(){
        return this.procCredentials;
    }

    public void setProcCredentials(ProcCredentials value){
        this.procCredentials = value;
    }

    public ProcExeDetails getProcExeDetails(){
        return this.procExeDetails;
    }

    public void setProcExeDetails(ProcExeDetails value){
        this.procExeDetails = value;
    }

    public ProcFdDetails getProcFdDetails(){
        return this.procFdDetails;
    }

    public void setProcFdDetails(ProcFdDetails value){
        this.procFdDetails = value;
    }

    public ProcMemoryDetails getProcMemoryDetails(){
        return this.procMemoryDetails;
    }

    public void setProcMemoryDetails(ProcMemoryDetails value){
        this.procMemoryDetails = value;
    }

    public ProcStateDetails getProcStateDetails(){
        return this.procStateDetails;
    }

    public void setProcStateDetails(ProcStateDetails value){
        this.procStateDetails = value;
    }

    public ProcTimeDetails getProcTimeDetails(){
        return this.procTimeDetails;
    }

    public void setProcTimeDetails(ProcTimeDetails value){
        this.procTimeDetails = value;
    }


}
