/*
 * Identifier that points at an agent object by path. Jackson tags it "softlink" and writes the
 * path under "path".
 */
package com.tibco.tea.agent.types;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("softlink")
public class AgentObjectSoftLink extends AgentObjectIdentifier {

	@JsonProperty("path")
	private String path;

	public AgentObjectSoftLink(){
	}

	public AgentObjectSoftLink(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
	public void setPath(String value) {
		this.path = value;
	}

}
