/*
 * Client kinds are written and read as their exact constant names, so "WEB_UI" reads back as
 * WEB_UI, and valueOf rejects other spellings.
 */
package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ClientType {

    ANY,
    WEB_UI,
    SHELL,
    PYTHON;

    @JsonValue
    public String value() {
        return name();
    }

    @JsonCreator
    public static ClientType fromValue(String v) {
        return valueOf(v);
    }

}
