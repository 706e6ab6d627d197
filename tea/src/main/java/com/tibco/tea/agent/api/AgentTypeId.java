/*
 * Identifies an agent type by a name and a version. It is built either from the two parts directly
 * or by parsing one "name:version" string, where each part is URL-decoded. toString escapes each
 * part with IdUtil and joins them with the same colon that parseId splits on. Jackson writes the
 * two fields under their property names and rebuilds instances through the two-argument
 * constructor.
 */
package com.tibco.tea.agent.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.tibco.tea.agent.internal.IdUtil;
import com.tibco.tea.agent.messages.AgentLifecycleMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;

import org.eclipse.jetty.util.UrlEncoded;

public class AgentTypeId {

    public static final AgentTypeId ROOT_AGENT_TYPE = new AgentTypeId("", "");

    /**
     * Positions in the array that parseId returns: 0 holds the name and 1 holds the version.
     */
    private final static int AGENT_TYPE_NAME = 0;
    private final static int AGENT_TYPE_VERSION = 1;

    @JsonProperty("agentTypeName")
    private final String agentTypeName;

    @JsonProperty("agentTypeVersion")
    private final String agentTypeVersion;

    /**
     * Throws IllegalArgumentException unless the string has exactly one colon; a null string fails
     * on its length call in parseId.
     */
    public AgentTypeId(String agentTypeId) {
        String[] parsedId = parseId(agentTypeId);
        this.agentTypeName = parsedId[AGENT_TYPE_NAME];
        this.agentTypeVersion = parsedId[AGENT_TYPE_VERSION];
    }

    @JsonCreator
    public AgentTypeId(@JsonProperty("agentTypeName") String agentTypeName, @JsonProperty("agentTypeVersion") String agentTypeVersion) {
        this.agentTypeName = agentTypeName;
        this.agentTypeVersion = agentTypeVersion;
    }

    public String agentTypeName() {
        return agentTypeName;
    }

    public String agentTypeVersion() {
        return agentTypeVersion;
    }

    @Override
    public String toString() {
        return String.format("%s:%s", IdUtil.escapeIdFragment(agentTypeName), IdUtil.escapeIdFragment(agentTypeVersion));
    }

    /**
     * Combines both fields with the multiplier 31 and counts a null field as 0, which keeps the
     * hash consistent with equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((agentTypeName == null) ? 0 : agentTypeName.hashCode());
        result = prime
                * result
                + ((agentTypeVersion == null) ? 0 : agentTypeVersion.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class rather than using instanceof, so an instance of a subclass
        // never equals an AgentTypeId.
        if (getClass() != obj.getClass())
            return false;
        AgentTypeId other = (AgentTypeId) obj;
        if (agentTypeName == null) {
            if (other.agentTypeName != null)
                return false;
        } else if (!agentTypeName.equals(other.agentTypeName))
            return false;
        if (agentTypeVersion == null) {
            if (other.agentTypeVersion != null)
                return false;
        } else if (!agentTypeVersion.equals(other.agentTypeVersion))
            return false;
        return true;
    }

    private String[] parseId(String agentTypeId) {
        // Find the individual parts, separated by ':'
        String[] result = new String[2];
        int partNo = 0;
        int start = 0;
        // Example: for "agent:1.0", the colon at index 5 stores the decoded "agent" as part 0 and
        // sets start to 6. After the loop partNo is 1, so "1.0" becomes part 1. For "abc", partNo
        // stays 0 and the else branch throws.
        for (int i = 0; i < agentTypeId.length(); ++i) {
            char c = agentTypeId.charAt(i);
            if (c == ':') {
                // Decoding happens per part, after the split, so an encoded colon such as %3A
                // inside a part does not split it.
                result[partNo] = UrlEncoded.decodeString(agentTypeId, start, i - start, null);
                start = i + 1; // next position to start search
                // A second colon means a third part, so it is rejected here before the rest of the
                // string is scanned.
                if (++partNo > 1) {
                    throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(AgentLifecycleMessages.AGENTTYPEID_NOT_FORMATTED_PROPERLY, new Object[]{agentTypeId}));
                }
            }
        }
        // Check we found all parts we were expecting:
        if (partNo == 1) {
            result[partNo] = UrlEncoded.decodeString(agentTypeId, start, agentTypeId.length() - start, null);
        } else {
            throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(AgentLifecycleMessages.AGENTTYPEID_NOT_FORMATTED_PROPERLY, new Object[]{agentTypeId}));
        }
        return result;
    }
}
