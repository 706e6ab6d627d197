package com.tibco.tea.agent.internal;

/**
 * Object Type names specific to the TEA library. Please note that the Object Type Names exposed to Users
 * are different from the one's given here.
 */
public class InternalObjectTypeNameConstants
{

    /**
     * These are internal names; the type names shown to users differ.
     */
    public final static String CORE_AGENT_OBJECT_TYPE_NAME = "agent";  
    public final static String TEA_LDAP_CONFIGURATION_AWARE_OBJECT_TYPE_NAME = "tea-ldap-config-aware-type";
}
