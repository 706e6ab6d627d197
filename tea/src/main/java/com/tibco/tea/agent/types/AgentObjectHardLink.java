/*
 * Identifier that points at an agent object by id. Jackson tags it "hardlink" and names the id
 * "objectid".
 */
package com.tibco.tea.agent.types;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("hardlink")
public class AgentObjectHardLink extends AgentObjectIdentifier {

	@JsonProperty("objectid")
	protected String objectId;

	public String getObjectId() {
		return objectId;
	}

    public AgentObjectHardLink(){
    }

	public AgentObjectHardLink(String objectId) {
		this.objectId = objectId;
	}

	public void setObjectId(String value) {
		this.objectId = value;
	}

    /**
     * Two links are equal when their objectId values are equal. Any argument that is not an
     * AgentObjectHardLink, null included, gives false.
     */
    @Override
    public boolean equals(Object paramObject) {
        if (paramObject instanceof AgentObjectHardLink) {
            return ((AgentObjectHardLink) paramObject).getObjectId().equals(objectId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses only objectId, which matches equals.
        return objectId.hashCode();
    }

}
