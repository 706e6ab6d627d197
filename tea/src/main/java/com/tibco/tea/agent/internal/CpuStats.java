/*
 * Serializable JSON bean for one snapshot of CPU figures: load average and usage percentage as
 * doubles, plus counters for idle, irq, nice, softirq, stolen, sys, user, wait and total as longs.
 * It only stores values set by its caller, and each @JsonProperty fixes the JSON key regardless of
 * the Java name.
 */
package com.tibco.tea.agent.internal;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class CpuStats implements Serializable{

	/**
	 * Fixed so Java-serialized instances stay readable as long as the fields keep compatible
	 * shapes.
	 */
	private static final long serialVersionUID = -2687404790486179955L;
	
    /**
     * The JSON key is lowercase "avgload", unlike the Java field name, so clients must use that
     * spelling.
     */
    @JsonProperty("avgload")
    private double avgLoad;
	
	@JsonProperty("idle")
	private long idle;
	
	@JsonProperty("irq")
	private long irq;
	
	@JsonProperty("nice")
	private long nice;
	
	@JsonProperty("softirq")
	private long softirq;
	
	@JsonProperty("stolen")
	private long stolen;
	
	@JsonProperty("sys")
	private long sys;
	
	@JsonProperty("total")
	private long total;
	
	@JsonProperty("user")
	private long user;
	
	@JsonProperty("wait")
	private long wait;

	/**
	 * Nothing here derives this from the counters; it holds whatever value the caller sets.
	 */
	@JsonProperty("usagePercent")
    private double usagePercent;

    public void setAvgLoad(double avgLoad) {
        this.avgLoad = avgLoad;
    }

    public double getAvgLoad() {
        return avgLoad;
	}

	public long getIdle() {
		return idle;
	}

	public void setIdle(long idle) {
		this.idle = idle;
	}

	public long getIrq() {
		return irq;
	}

	public void setIrq(long irq) {
		this.irq = irq;
	}

	public long getNice() {
		return nice;
	}

	public void setNice(long nice) {
		this.nice = nice;
	}

	public long getSoftirq() {
		return softirq;
	}

	public void setSoftirq(long softirq) {
		this.softirq = softirq;
	}

	public long getStolen() {
		return stolen;
	}

	public void setStolen(long stolen) {
		this.stolen = stolen;
	}

	public long getSys() {
		return sys;
	}

	public void setSys(long sys) {
		this.sys = sys;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public long getUser() {
		return user;
	}

	public void setUser(long user) {
		this.user = user;
	}

	public long getWait() {
		return wait;
	}

	public void setWait(long wait) {
		this.wait = wait;
	}

    public double getUsagePercent() {
        return this.usagePercent;
    }

    public void setUsagePercent(double usagePercent) {
        this.usagePercent = usagePercent;
    }

}
