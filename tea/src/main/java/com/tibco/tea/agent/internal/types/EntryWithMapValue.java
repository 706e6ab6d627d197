package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A null key or map is omitted from the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EntryWithMapValue implements Serializable {

    /**
     * Keep unchanged for compatible edits, or earlier serialized instances will not deserialize.
     */
    private static final long serialVersionUID = -5173473740780976031L;

    @JsonProperty(
        required = true
    )
    protected String key;
    /**
     * This package's Map, a list of string entries. Required only in the annotation, so it may
     * be null.
     */
    @JsonProperty(
        required = true
    )
    protected Map value;

    /**
     * Gets the value of the key property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKey() {
        return key;
    }

    /**
     * Sets the value of the key property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKey(String value) {
        this.key = value;
    }

    /**
     * Gets the value of the value property.
     * 
     * @return
     *     possible object is
     *     {@link Map }
     *     
     */
    public Map getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link Map }
     *     
     */
    public void setValue(Map value) {
        this.value = value;
    }

}
