/*
 * Jackson bean with a name and a description, set through setters and written from its protected
 * fields.
 */
package com.tibco.tea.agent.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * What a getInfo method returns for one object: its name and description. Agents may extend it to
 * return more. Null fields are omitted from the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AgentObjectInfo implements Serializable {

	private static final long serialVersionUID = -2601564906127014939L;

	/**
	 * Protected so subclasses can reach them. The JSON names are name and desc.
	 */
	@JsonProperty
	protected String name;
	@JsonProperty
	protected String desc;

	public void setName(String value) {
		this.name = value;
	}

	public void setDesc(String value) {
		this.desc = value;
	}

}
