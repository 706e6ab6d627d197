/*
 * Gives each return type the lowercase JSON string used both for writing through value() and for
 * reading through fromValue.
 */
package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum AgentReturnType {

    STRING("string"),
    NUMBER("number"),
    BOOLEAN("boolean"),
    OBJECT("object"),
    REFERENCE("reference"),
    ENUM("enum"),
    FILE("file");
    private final String value;

    AgentReturnType(String v) {
        value = v;
    }

    @JsonValue
    public String value() {
        return value;
    }

    @JsonCreator
    public static AgentReturnType fromValue(String v) {
        // Scans the constants in order with a case-sensitive match, so "Object" or an unknown
        // string throws IllegalArgumentException carrying the input.
        for (AgentReturnType c: AgentReturnType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
