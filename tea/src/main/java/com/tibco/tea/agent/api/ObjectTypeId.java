package com.tibco.tea.agent.api;

import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.base.Strings;
import com.google.common.escape.Escaper;
import com.google.common.net.PercentEscaper;
import com.tibco.tea.agent.messages.AgentLifecycleMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.eclipse.jetty.util.UrlEncoded;

/**
 * An opaque identification for each TEA object type. The ID is composed of three segments:
 * <p>
 * <ul>
 * <li>Name of the agent type where the object type is defined.
 * <p>
 * <li>Version of the agent type.
 * <p>
 * <li>Name of the object type.
 * </ul>
 * <p>
 * The string representation of an ObjectTypeId takes on format of:
 * <pre>
 * (Agent Type Name):(Agent Type Version):(Object Type Name)
 * </pre>
 */
public class ObjectTypeId implements Serializable
{
    /*
     * Root object type which represents the agent itself.
     */
    public static final ObjectTypeId ROOT_OBJECT_TYPE = new ObjectTypeId(AgentTypeId.ROOT_AGENT_TYPE, "");

    private static final long serialVersionUID = 5889477335404486159L;

    /**
     * Indexes into the array parseId returns, in string-form order.
     */
    private static final int AGENT_TYPE_NAME = 0;
    private static final int AGENT_TYPE_VERSION = 1;
    private static final int TYPE_NAME = 2;
    /*
     * Characters, besides letters and digits, that are left unescaped.
     */
    private static final String SAFE_CHARACTERS = "-_.*";
    /**
     * Assigned after ROOT_OBJECT_TYPE in static initialisation order, so no constructor may call
     * escapeIdFragment or toString. Letters, digits and SAFE_CHARACTERS stay as they are.
     * Everything else is percent-encoded as UTF-8, with a space written as %20 rather than +.
     * Example: "a b:c" becomes "a%20b%3Ac".
     */
    private static Escaper ESCAPER = new PercentEscaper(SAFE_CHARACTERS, false);

    private final String agentTypeName;
    private final String agentTypeVersion;
    private final String objectTypeName;

    /**
     * Construct an ObjectTypeId from its string representation
     *
     * @param objectTypeId string form of the ObjectTypeId
     */
    public ObjectTypeId(String objectTypeId) {
        // Null and empty strings are rejected before parsing; any other string needs exactly two
        // colons.
        if(Strings.isNullOrEmpty(objectTypeId)){
            throw new IllegalArgumentException("Invalid empty objectTypeId");
        }
        String[] parsedId = parseId(objectTypeId);
        this.agentTypeName = parsedId[AGENT_TYPE_NAME];
        this.agentTypeVersion = parsedId[AGENT_TYPE_VERSION];
        this.objectTypeName = parsedId[TYPE_NAME];
    }

    /**
     * Construct an ObjectTypeId from the components.
     *
     * @param agentTypeName
     *            Name of the agent type.
     * @param agentTypeVersion
     *            Version of the agent type.
     * @param objectTypeName
     *            Name of the object type.
     */
    public ObjectTypeId(String agentTypeName, String agentTypeVersion, String objectTypeName) {
        // No checks here: null parts are allowed, and toString writes them as empty segments.
        this.agentTypeName = agentTypeName;
        this.agentTypeVersion = agentTypeVersion;
        this.objectTypeName = objectTypeName;
    }

    /**
     * Construct an ObjectTypeId from an AgentTypeId and the name of the object type.
     *
     * @param agentTypeId
     *                          Id of the agent type.
     * @param objectTypeName
     *                          Name of the object type.
     */
    public ObjectTypeId(AgentTypeId agentTypeId, String objectTypeName) {
        this(agentTypeId.agentTypeName(), agentTypeId.agentTypeVersion(), objectTypeName);
    }

    /**
     * @return the agent type name
     */
    public String agentTypeName() {
        return agentTypeName;
    }

    /**
     * @return String The agent type version
     */
    public String agentTypeVersion() {
        return agentTypeVersion;
    }

    /**
     * @return the agent type id
     */
    public AgentTypeId agentTypeId() {
        return new AgentTypeId(agentTypeName, agentTypeVersion);
    }

    /**
     * @return the object type.
     */
    public String objectTypeName () {
        return objectTypeName;
    }

    @JsonValue
    @Override
    public String toString() {
        return String.format("%s:%s:%s",
                escapeIdFragment(agentTypeName),
                escapeIdFragment(agentTypeVersion),
                escapeIdFragment(objectTypeName));
    }

    /**
     * Same split-then-decode scheme as ObjectId.parseId, with three segments. Example:
     * "t:1.0:o%3Ap" gives "t", "1.0" and "o:p".
     */
    private String[] parseId(String objectTypeId) {
        String[] result = new String[5];
        int partNo = 0;
        int start = 0;

        for (int i = 0; i < objectTypeId.length(); i++) {
            char c = objectTypeId.charAt(i);
            if (c == ':') {
                result[partNo] = UrlEncoded.decodeString(objectTypeId, start, i - start, null);
                start = i + 1;
                // The third colon throws, so at most three slots are ever written.
                if (++partNo > TYPE_NAME) {
                    throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor()
                            .getMessage(AgentLifecycleMessages.OBJECTTYPEID_NOT_FORMATTED_PROPERLY, objectTypeId));
                }
            }
        }

        if (partNo == TYPE_NAME) {
            result[partNo] = UrlEncoded.decodeString(objectTypeId, start, objectTypeId.length() - start, null);
            return result;
        }

        throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor()
                .getMessage(AgentLifecycleMessages.OBJECTTYPEID_NOT_FORMATTED_PROPERLY, objectTypeId));
    }

    public static String escapeIdFragment(String fragment) {
        // Null becomes an empty segment rather than the text "null".
        return fragment != null ? ESCAPER.escape(fragment) : "";
    }

    /**
     * Reverses escapeIdFragment. URLDecoder also reads '+' as a space, which escapeIdFragment
     * never produces, since it writes '+' as %2B. A null fragment gives an empty string.
     */
    public static String unEscapeIdFragment(String fragment) {
        if (fragment == null) {
            return "";
        }
        try{
            return URLDecoder.decode(fragment, "UTF-8");
        } catch(UnsupportedEncodingException e){
            return "";
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Covers the three fields equals compares; a null field counts as 0.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((agentTypeName == null) ? 0 : agentTypeName.hashCode());
        result = prime * result + ((agentTypeVersion == null) ? 0 : agentTypeVersion.hashCode());
        result = prime * result + ((objectTypeName == null) ? 0 : objectTypeName.hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ObjectTypeId other = (ObjectTypeId) obj;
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
        if (objectTypeName == null) {
            if (other.objectTypeName != null)
                return false;
        } else if (!objectTypeName.equals(other.objectTypeName))
            return false;
        return true;
    }
}
