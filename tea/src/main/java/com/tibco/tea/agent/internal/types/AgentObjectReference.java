package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Null name, type and multiplicity are omitted from the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AgentObjectReference implements Serializable {

    /**
     * Keep unchanged for compatible edits, or earlier serialized instances will not deserialize.
     */
    private static final long serialVersionUID = 4953006056844962309L;

    /**
     * Declared as Object so any JSON value fits. Jackson fills it with maps, lists, strings,
     * numbers or booleans. Java serialization of this object fails unless the stored value is
     * Serializable. Required only in the annotation; it may be null.
     */
    @JsonProperty(
        required = true
    )
    protected Object customization;
    @JsonProperty("name")
    protected String name;
    @JsonProperty("type")
    protected String type;
    /**
     * Boolean wrapper: null means not given and is omitted from the JSON. The getter returns it
     * unchanged.
     */
    @JsonProperty("multiplicity")
    protected Boolean multiplicity;

    /**
     * Gets the value of the customization property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getCustomization() {
        return customization;
    }

    /**
     * Sets the value of the customization property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setCustomization(Object value) {
        this.customization = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Gets the value of the multiplicity property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getMultiplicity() {
        return multiplicity;
    }

    /**
     * Sets the value of the multiplicity property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setMultiplicity(Boolean value) {
        this.multiplicity = value;
    }

}
