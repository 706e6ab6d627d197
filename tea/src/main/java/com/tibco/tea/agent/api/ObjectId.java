package com.tibco.tea.agent.api;

import com.fasterxml.jackson.annotation.JsonValue;
import com.tibco.tea.agent.internal.IdUtil;
import com.tibco.tea.agent.messages.AgentLifecycleMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;

import java.io.Serializable;
import java.util.List;

import org.eclipse.jetty.util.UrlEncoded;

/**
 * An opaque identification for each TEA object. The ID is composed of five segments:
 * <p>
 * <ul>
 * <li>Name of the agent where the object resides.
 * <p>
 * <li>Name of the agent type where the type of the object is defined.
 * <p>
 * <li>Version of the agent type.
 * <p>
 * <li>Name of the object type.
 * <p>
 * <li>Key of the object.
 * </ul>
 * <p>
 * The string representation of an ObjectId takes on format of:
 * <pre>
 * (Agent Name):(Agent Type Name):(Agent Type Version):(Object Type Name):(Object Key Name)
 * </pre>
 */
public class ObjectId implements Serializable
{
    private static final long serialVersionUID = 5889477335404486159L;

    /**
     * Positions of the five segments in the array parseId returns, in the order the string form
     * lists them.
     */
    private static final int AGENT = 0;
    private static final int AGENT_TYPE_NAME = 1;
    private static final int AGENT_TYPE_VERSION = 2;
    private static final int TYPE_NAME = 3;
    private static final int KEY = 4;

    /**
     * Root object which represents the agent itself.
     */
    public static final ObjectId ROOT_OBJECT = new ObjectId("::::");

    private final String agentName;
    private final String agentTypeName;
    private final String agentTypeVersion;
    private final String objectTypeName;
    private final String objectKey;

    /**
     * A null list yields an empty array. Any malformed element makes the ObjectId constructor
     * throw IllegalArgumentException, and no partial array is returned.
     */
    static public ObjectId[] getObjectIds(List<String> objectidentifiers) {
        if (objectidentifiers!=null) {
            ObjectId[] objectIds = new ObjectId[objectidentifiers.size()];
            for (int i = 0; i < objectidentifiers.size(); i++) {
                objectIds[i] = new ObjectId(objectidentifiers.get(i));
            }

            return objectIds;
        }

        return new ObjectId[0];
    }

    /**
     * Identifications for the various levels of an object's hierarchy.
     *
     * @param objectId
     *            the string representation of the ObjectId
     */
    public ObjectId(String objectId) {
        // parseId throws IllegalArgumentException unless the string holds exactly four colons; a
        // null string throws NullPointerException.
        String[] parsedId = parseId(objectId);
        this.agentName = parsedId[AGENT];
        this.agentTypeName = parsedId[AGENT_TYPE_NAME];
        this.agentTypeVersion = parsedId[AGENT_TYPE_VERSION];
        this.objectTypeName = parsedId[TYPE_NAME];
        this.objectKey = parsedId[KEY];
    }

    /**
     * Identifications for the various levels of an object's hierarchy.
     *
     * @param agentName
     *            Name of the agent where the object is attached.
     * @param agentTypeName
     *            Agent type that the object belongs to.
     * @param agentTypeVersion
     *            Version of the agent type.
     * @param objectTypeName
     *            Name of the object type.
     * @param objectKey
     *            Key for the object.
     */
    public ObjectId(String agentName, String agentTypeName, String agentTypeVersion, String objectTypeName, String objectKey) {
        this.agentName = agentName;
        this.agentTypeName = agentTypeName;
        this.agentTypeVersion = agentTypeVersion;
        this.objectTypeName = objectTypeName;
        this.objectKey = objectKey;
    }

    /**
     * Construct an ObjectId from an AgentTypeId and other components.
     *
     * @param agentName
     *              agent name
     * @param agentTypeId
     *              agent type id
     * @param objectTypeName
     *              object type name
     * @param objectKey
     *              object key
     */
    public ObjectId(String agentName, AgentTypeId agentTypeId, String objectTypeName, String objectKey) {
        // A null agentTypeId throws NullPointerException here.
        this(agentName, agentTypeId.agentTypeName(), agentTypeId.agentTypeVersion(), objectTypeName, objectKey);
    }

    /**
     * Construct an ObjectId from an ObjectTypeId and the other components.
     *
     * @param agentName
     *              agent name
     * @param objectTypeId
     *              object type id
     * @param objectKey
     *              object key
     */
    public ObjectId(String agentName, ObjectTypeId objectTypeId, String objectKey) {
        this(agentName, objectTypeId.agentTypeId(), objectTypeId.objectTypeName(), objectKey);
    }

    /**
     * @return Returns the agent name.
     */
    public String agentName() {
        return agentName;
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
     * @return the object type.
     */
    public String objectTypeName () {
        return objectTypeName;
    }

    /**
     * @return the object key.
     */
    public String objectKey () {
        return objectKey;
    }

    public ObjectTypeId getObjectTypeId(){
        // Builds a new ObjectTypeId on each call from the type name, version and object type name;
        // the agent name and key are dropped.
        return new ObjectTypeId(new AgentTypeId(agentTypeName, agentTypeVersion), objectTypeName());
    }

    public String getAgentTypeId(){
        // Returns the string form of the AgentTypeId, not the AgentTypeId itself.
        return new AgentTypeId(agentTypeName, agentTypeVersion).toString();
    }

    @JsonValue
    @Override
    public String toString() {
        return String.format("%s:%s:%s:%s:%s",
                IdUtil.escapeIdFragment(agentName),
                IdUtil.escapeIdFragment(agentTypeName),
                IdUtil.escapeIdFragment(agentTypeVersion),
                IdUtil.escapeIdFragment(objectTypeName),
                IdUtil.escapeIdFragment(objectKey));
    }

    /**
     * Splits on raw ':' first and URL-decodes each segment afterwards, so an escaped colon such as
     * %3A stays inside its segment. Example: "a1:type:1.0:obj:k%3A2" gives agent "a1", type
     * "type", version "1.0", object type "obj" and key "k:2".
     */
    private String[] parseId(String objectId) {
        String[] result = new String[5];
        int partNo = 0;
        int start = 0;

        for (int i = 0; i < objectId.length(); i++) {
            char c = objectId.charAt(i);
            if (c == ':') {
                result[partNo] = UrlEncoded.decodeString(objectId, start, i - start, null);
                start = i + 1;
                // Checked after storing the segment, so the fifth colon throws before a later
                // colon could index past the five-slot array.
                if (++partNo > KEY) {
                    throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor()
                            .getMessage(AgentLifecycleMessages.OBJECTID_NOT_FORMATTED_PROPERLY, objectId));
                }
            }
        }

        // Fewer than four colons leaves partNo below KEY and falls through to the exception. The
        // text after the last colon becomes the key and may be empty.
        if (partNo == KEY) {
            result[partNo] = UrlEncoded.decodeString(objectId, start, objectId.length() - start, null);
            return result;
        }

        throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor()
                .getMessage(AgentLifecycleMessages.OBJECTID_NOT_FORMATTED_PROPERLY, objectId));
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Covers all five segments, matching equals; a null segment counts as 0.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((agentName == null) ? 0 : agentName.hashCode());
        result = prime * result + ((agentTypeName == null) ? 0 : agentTypeName.hashCode());
        result = prime * result + ((agentTypeVersion == null) ? 0 : agentTypeVersion.hashCode());
        result = prime * result + ((objectKey == null) ? 0 : objectKey.hashCode());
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
        // The getClass() comparison keeps subclass instances unequal to an ObjectId.
        if (getClass() != obj.getClass())
            return false;
        ObjectId other = (ObjectId) obj;
        if (agentName == null) {
            if (other.agentName != null)
                return false;
        } else if (!agentName.equals(other.agentName))
            return false;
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
        if (objectKey == null) {
            if (other.objectKey != null)
                return false;
        } else if (!objectKey.equals(other.objectKey))
            return false;
        if (objectTypeName == null) {
            if (other.objectTypeName != null)
                return false;
        } else if (!objectTypeName.equals(other.objectTypeName))
            return false;
        return true;
    }
}
