/*
 * Jackson bean naming one agent object by type and key, with a display name and an optional
 * description, written without null fields.
 */
package com.tibco.tea.agent.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Identifies one object of the agent by its type and key, with the name to show for it. Null
 * fields are omitted from the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AgentObjectIdentifier implements Serializable {

	private static final long serialVersionUID = 5383163626416417563L;

	/**
	 * The key and the type together identify the object; the name is only for display.
	 */
	@JsonProperty
	protected String key;
	@JsonProperty
	protected String name;
	@JsonProperty
	protected String type;
	@JsonProperty
	protected String description;

	public String getKey() {
		return key;
	}

	public void setKey(String value) {
		this.key = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String value) {
		this.type = value;
	}

	/**
	 * description can be set but has no getter; Jackson writes it from the field.
	 */
	public void setDescription(String value) {
		this.description = value;
	}

}
