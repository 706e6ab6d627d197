/*
 * Jackson bean for one string key and value, written without null fields.
 */
package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One key and value of a {@link Map}. A null key or value is omitted from the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Entry implements Serializable {

    private static final long serialVersionUID = 2853178016329712512L;

    /**
     * Only setters exist, so Jackson writes both values from these annotated fields.
     */
    @JsonProperty(required = true)
    protected String key;
    @JsonProperty(required = true)
    protected String value;

    public void setKey(String value) {
        this.key = value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
