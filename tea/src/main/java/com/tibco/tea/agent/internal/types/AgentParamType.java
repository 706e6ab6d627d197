/*
 * Gives each parameter type the lowercase JSON string it is written as and read from, with Jackson
 * writing through value() and reading through fromValue.
 */
package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum AgentParamType {

    STRING("string"),
    NUMBER("number"),
    BOOLEAN("boolean"),
    KEY("key"),
    OBJECT("object"),
    AGENT_ID("agentId"),
    FILE("file"),
    REFERENCE("reference"),
    CREDENTIALS("credentials"),
    ENUM("enum");
    private final String value;

    AgentParamType(String v) {
        value = v;
    }

    @JsonValue
    public String value() {
        return value;
    }

    @JsonCreator
    public static AgentParamType fromValue(String v) {
        // Matching is exact and case-sensitive against value, not the constant name, so "agentId"
        // gives AGENT_ID while "AGENT_ID" or null throws.
        for (AgentParamType c: AgentParamType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
