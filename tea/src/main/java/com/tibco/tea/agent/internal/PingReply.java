/*
 * Jackson-mapped reply to a ping, carrying the agent type name and version, the metadata changes
 * and whether connection details are needed. The @JsonCreator constructor lets Jackson build it
 * from JSON properties with those four names, so the name and version fields can stay final while
 * the other two can be replaced through setters. The field annotations make serialization use the
 * same four names.
 */
package com.tibco.tea.agent.internal;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PingReply {

    @JsonProperty("agentTypeName")
    private final String agentTypeName;

    @JsonProperty("agentTypeVersion")
    private final String agentTypeVersion;

    @JsonProperty("metadataChanges")
    private MetadataChanges metadataChanges;

    @JsonProperty("needsConnectionDetails")
    private boolean needsConnectionDetails;

    /**
     * @param agentTypeName      agent type name
     * @param agentTypeVersion agent type version
     * @param metadataChanges    any changes to metadata
     * @param needsConnectionDetails whether the agent needs connection details
     */
    @JsonCreator
    public PingReply(@JsonProperty("agentTypeName") String agentTypeName,
        @JsonProperty("agentTypeVersion") String agentTypeVersion, @JsonProperty("metadataChanges") MetadataChanges metadataChanges, @JsonProperty("needsConnectionDetails") boolean needsConnectionDetails) {
        this.agentTypeName = agentTypeName;
        this.agentTypeVersion = agentTypeVersion;
        this.metadataChanges = metadataChanges;
        this.needsConnectionDetails = needsConnectionDetails;
    }

    public String getAgentTypeName() {
        return agentTypeName;
    }

    public String getAgentTypeVersion() {
        return agentTypeVersion;
    }

    /**
     * Returns the held object itself, so calling reset on the result clears the flag inside this
     * reply.
     */
    public MetadataChanges getMetadataChanges() {
        return metadataChanges;
    }

    public void setMetadataChanges(MetadataChanges metadataChanges) {
        this.metadataChanges = metadataChanges;
    }

    public boolean isNeedsConnectionDetails() {
        return needsConnectionDetails;
    }

    public void setNeedsConnectionDetails(boolean needsConnectionDetails) {
        this.needsConnectionDetails = needsConnectionDetails;
    }
}
