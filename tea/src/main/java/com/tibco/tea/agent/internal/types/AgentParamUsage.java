/*
 * JSON reads and writes this enum by its exact constant name, and valueOf throws for any unknown
 * or differently cased string.
 */
package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum AgentParamUsage {

    NAMED,
    POSITIONAL,
    LEGACY;

    @JsonValue
    public String value() {
        return name();
    }

    @JsonCreator
    public static AgentParamUsage fromValue(String v) {
        return valueOf(v);
    }

}
