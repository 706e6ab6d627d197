/*
 * Carries one network interface's counters, the rx-prefixed and tx-prefixed fields plus speed, all
 * as boxed Longs mapped to JSON keys equal to the field names. Each getter and setter only stores
 * or returns a value. Nothing sums, rates or resets counters, so any difference between two
 * samples must be worked out by the caller from two instances. Null fields are left out of written
 * JSON, so a partly filled instance writes only the counters it holds.
 */
package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class NetInterfaceStat
    implements Serializable
{


    private final static long serialVersionUID =  -4051599677220901560L;
    /**
     * A boxed Long lets a counter be absent, which is distinct from zero. For example,
     * setRxBytes(0L) writes "rxBytes":0, while setRxBytes(null) drops the key entirely.
     */
    @JsonProperty("rxBytes")
    protected Long rxBytes;
    @JsonProperty("rxDropped")
    protected Long rxDropped;
    @JsonProperty("rxErrors")
    protected Long rxErrors;
    @JsonProperty("rxFrame")
    protected Long rxFrame;
    @JsonProperty("rxOverruns")
    protected Long rxOverruns;
    @JsonProperty("rxPackets")
    protected Long rxPackets;
    /**
     * The speed value is stored exactly as given, with no unit conversion or range check.
     */
    @JsonProperty("speed")
    protected Long speed;
    /**
     * No relation between counters is enforced; for example, txErrors may exceed txPackets, and
     * negative values are kept as set.
     */
    @JsonProperty("txBytes")
    protected Long txBytes;
    @JsonProperty("txCarrier")
    protected Long txCarrier;
    @JsonProperty("txCollisions")
    protected Long txCollisions;
    @JsonProperty("txDropped")
    protected Long txDropped;
    @JsonProperty("txErrors")
    protected Long txErrors;
    @JsonProperty("txOverruns")
    protected Long txOverruns;
    @JsonProperty("txPackets")
    protected Long txPackets;

    public Long getRxBytes(){
        return this.rxBytes;
    }

    public void setRxBytes(Long value){
        this.rxBytes = value;
    }

    public Long getRxDropped(){
        return this.rxDropped;
    }

    public void setRxDropped(Long value){
        this.rxDropped = value;
    }

    public Long getRxErrors(){
        return this.rxErrors;
    }

    public void setRxErrors(Long value){
        this.rxErrors = value;
    }

    public Long getRxFrame(){
        return this.rxFrame;
    }

    public void setRxFrame(Long value){
        this.rxFrame = value;
    }

    public Long getRxOverruns(){
        return this.rxOverruns;
    }

    public void setRxOverruns(Long value){
        this.rxOverruns = value;
    }

    public Long getRxPackets(){
        return this.rxPackets;
    }

    public void setRxPackets(Long value){
        this.rxPackets = value;
    }

    public Long getSpeed(){
        return this.speed;
    }

    public void setSpeed(Long value){
        this.speed = value;
    }

    public Long getTxBytes(){
        return this.txBytes;
    }

    public void setTxBytes(Long value){
        this.txBytes = value;
    }

    public Long getTxCarrier(){
        return this.txCarrier;
    }

    public void setTxCarrier(Long value){
        this.txCarrier = value;
    }

    public Long getTxCollisions(){
        return this.txCollisions;
    }

    public void setTxCollisions(Long value){
        this.txCollisions = value;
    }

    public Long getTxDropped(){
        return this.txDropped;
    }

    public void setTxDropped(Long value){
        this.txDropped = value;
    }

    public Long getTxErrors(){
        return this.txErrors;
    }

    public void setTxErrors(Long value){
        this.txErrors = value;
    }

    public Long getTxOverruns(){
        return this.txOverruns;
    }

    public void setTxOverruns(Long value){
        this.txOverruns = value;
    }

    public Long getTxPackets(){
        return this.txPackets;
    }

    public void setTxPackets(Long value){
        this.txPackets = value;
    }


}
