/*
 * Serializable status with state, description and uptime. NON_NULL leaves out a null state or
 * desc. The primitive uptime is always written, as 0 when unset.
 */
package com.tibco.tea.agent.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class AgentObjectStatus implements Serializable {

    private static final long serialVersionUID = -4523915719861877582L;

	/**
	 * state and desc are marked required, which Jackson uses for its required-property checks when
	 * reading.
	 */
	@JsonProperty(required = true)
	protected String state;
	@JsonProperty(required = true)
	protected String desc;
	@JsonProperty
	protected long uptime;

	public String getState() {
		return state;
	}

	public void setState(String value) {
		this.state = value;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String value) {
		this.desc = value;
	}

	public long getUptime() {
		return uptime;
	}
	
	public void setUptime(long value) {
		this.uptime = value;
	}

}
