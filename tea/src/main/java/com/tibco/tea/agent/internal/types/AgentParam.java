package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Null scalar fields are omitted, with two exceptions. "usage" is always written, because getUsage
 * substitutes LEGACY. enumElements is always written, because its getter creates the list.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AgentParam implements Serializable {

    /**
     * Keep unchanged for compatible edits, or earlier serialized instances will not deserialize.
     */
    private static final long serialVersionUID = 4289794107366792231L;

    /**
     * Required only in the annotation, as are developerNotes and customization. Their getters may
     * return null.
     */
    @JsonProperty(required = true)
    protected String description;
    @JsonProperty(required = true)
    protected String developerNotes;
    /**
     * Any JSON value fits here. Java serialization needs the stored value to be Serializable.
     */
    @JsonProperty(required = true)
    protected Object customization;
    /**
     * Required in the annotation and created on demand by its getter. So it is never null on read,
     * and written as [] when there are no enum elements.
     */
    @JsonProperty(required = true)
    protected List<String> enumElements;
    @JsonProperty("name")
    protected String name;
    /**
     * An unknown type string makes deserialization fail through AgentParamType.fromValue.
     */
    @JsonProperty("type")
    protected AgentParamType type;
    @JsonProperty("schema")
    protected String schema;
    /**
     * Boolean wrapper; the getter returns null when unset.
     */
    @JsonProperty("optional")
    protected Boolean optional;
    /**
     * Named _default because default is a Java keyword; the JSON key is still "default". Kept as a
     * string whatever the parameter type.
     */
    @JsonProperty("default")
    protected String _default;
    @JsonProperty("alias")
    protected String alias;
    @JsonProperty("multi-valued")
    protected Boolean multiValued;
    /**
     * Stored as null when absent. Only the getter maps that to LEGACY.
     */
    @JsonProperty("usage")
    protected AgentParamUsage usage;

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the developerNotes property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDeveloperNotes() {
        return developerNotes;
    }

    /**
     * Sets the value of the developerNotes property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDeveloperNotes(String value) {
        this.developerNotes = value;
    }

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
     * Gets the value of the enumElements property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the enumElements property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getEnumElements().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getEnumElements() {
        if (enumElements == null) {
            enumElements = new ArrayList<String>();
        }
        return this.enumElements;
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
     *     {@link AgentParamType }
     *     
     */
    public AgentParamType getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link AgentParamType }
     *     
     */
    public void setType(AgentParamType value) {
        this.type = value;
    }

    /**
     * Gets the value of the schema property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSchema() {
        return schema;
    }

    /**
     * Sets the value of the schema property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSchema(String value) {
        this.schema = value;
    }

    /**
     * Gets the value of the optional property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getOptional() {
        return optional;
    }

    /**
     * Sets the value of the optional property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setOptional(Boolean value) {
        this.optional = value;
    }

    /**
     * Gets the value of the default property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDefault() {
        return _default;
    }

    /**
     * Sets the value of the default property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDefault(String value) {
        this._default = value;
    }

    /**
     * Gets the value of the alias property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Sets the value of the alias property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAlias(String value) {
        this.alias = value;
    }

    /**
     * Gets the value of the multiValued property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getMultiValued() {
        return multiValued;
    }

    /**
     * Sets the value of the multiValued property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setMultiValued(Boolean value) {
        this.multiValued = value;
    }

    /**
     * Gets the value of the usage property.
     * 
     * @return
     *     possible object is
     *     {@link AgentParamUsage }
     *     
     */
    public AgentParamUsage getUsage() {
        // Missing usage reads as LEGACY, so input without the key behaves as LEGACY. Serialization
        // goes through this getter, so the key is written back as "LEGACY".
        if (usage == null) {
            return AgentParamUsage.LEGACY;
        } else {
            return usage;
        }
    }

    /**
     * Sets the value of the usage property.
     * 
     * @param value
     *     allowed object is
     *     {@link AgentParamUsage }
     *     
     */
    public void setUsage(AgentParamUsage value) {
        // Null is accepted here, and it makes the getter report LEGACY again.
        this.usage = value;
    }

}
