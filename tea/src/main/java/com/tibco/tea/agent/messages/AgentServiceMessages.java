/*
 * Lists message keys for the cal10n library. Each constant name is looked up in the resource
 * bundle named by BaseName, and LocaleData declares en_US as the only supported locale.
 */
package com.tibco.tea.agent.messages;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("com.tibco.tea.agent.messages.agentservicemessages")
@LocaleData(value = {@Locale("en_US")})
public enum AgentServiceMessages
{
    // Renaming or removing a constant needs the same change to the bundle's keys, or the lookup
    // finds no text for it.
    EXCEPTION_ON_METHOD_INVOCATION,
    AGENT_UNREGISTER_FAILED_WITH_HTTP_STATUS_AND_REASON,
    AGENT_UNREGISTER_FAILED,
    AGENT_PERSISTENCE_CONFIG_NOT_FOUND,
    ERROR_SHARING_INVALID_TEA_OBJECT_TYPE,
    ERROR_UNSHARING_INVALID_TEA_OBJECT_TYPE,
    ERROR_GETTING_OBJECT_FROM_DDBB,
    ERROR_SHARING_CLOSURE,
    ERROR_UNSHARING_TEA_OBJ_WITH_ID,
    ERROR_GETTING_OBJECT_FOR_AGENTTYPENAME_AND_OBJECTTYPENAME_AND_KEY,
    ERROR_GETTING_OBJECTS_FOR_AGENTTYPENAME_AND_OBJECTTYPENAME,
    NO_RESULTS_GETTING_OBJECT_CLOSURE,
    ERROR_ITERATING_OVER_MEMBERS_FOR_OBJECT,
    CANNOT_SHARE_NULL_TEA_OBJECTS,
    ERROR_RETRIEVING_AGENT_METADATA,
    OBJECT_TYPE_NOT_FOUND,
    CANNOT_SHARE_NULL_TEA_OBJECT_REFERENCES,
    REQ_TARGET_FOR_REF_NOT_FOUND,
    UNSUPPORTED_RETURN_TYPE_FOR_SHARED_OBJ_REF
}
