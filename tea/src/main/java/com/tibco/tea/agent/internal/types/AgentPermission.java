/*
 * Jackson bean for a permission's name and description, written without null fields.
 */
package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A permission the agent declares with TeaPermission. Null fields are omitted.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AgentPermission implements Serializable {

    private static final long serialVersionUID = 1398472145236879122L;

    /**
     * desc has only a setter, so Jackson writes it from the annotated field under the name desc.
     */
    @JsonProperty("name")
    protected String name;
    @JsonProperty
    protected String desc;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setDesc(String value) {
        this.desc = value;
    }

}
