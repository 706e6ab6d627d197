/*
 * Enum that holds two special type constants.
 */
package com.tibco.tea.agent.types;

public enum SpecialTypes {

    CONNECTION, LDAP_CONFIG_AWARE
}
