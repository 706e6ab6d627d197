package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Null scalar fields are omitted. The three lists are always written because their getters create
 * them on demand.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AgentOperation implements Serializable {

    /**
     * Keep unchanged for compatible edits, or earlier serialized instances will not deserialize.
     */
    private static final long serialVersionUID = 7874850222570304313L;

    /**
     * Required only in the annotation, as are the other required fields here. A missing value
     * stays null.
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
     * Stored and written verbatim as a string.
     */
    @JsonProperty(value = "uri-template", required = true)
    protected String uriTemplate;
    @JsonProperty("parameter")
    protected List<AgentParam> parameters;
    /**
     * A return-value string not listed in AgentReturnType makes deserialization fail through
     * AgentReturnType.fromValue.
     */
    @JsonProperty(required = true, value = "return-value")
    protected AgentReturnType returnValue;
    @JsonProperty(required = true, value = "return-schema")
    protected String returnSchema;
    @JsonProperty
    protected List<String> requires;
    /**
     * Required in the annotation, and getHideFromClients creates the list on demand. So the key is
     * always written, as [] when the operation is hidden from no client.
     */
    @JsonProperty(required = true)
    protected List<ClientType> hideFromClients;
    @JsonProperty("name")    
    protected String name;
    /**
     * Free-form string; neither its value nor its case is checked here.
     */
    @JsonProperty("http-method")    
    protected String httpMethod;
    /**
     * Boolean wrappers whose getters return null when unset. Callers must handle that before
     * unboxing.
     */
    @JsonProperty("internal")
    protected Boolean internal;
    @JsonProperty("async")
    protected Boolean async;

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
     * Gets the value of the uriTemplate property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUriTemplate() {
        return uriTemplate;
    }

    /**
     * Sets the value of the uriTemplate property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUriTemplate(String value) {
        this.uriTemplate = value;
    }

    /**
     * Gets the value of the parameters property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the parameters property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getParameters().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AgentParam }
     * 
     * 
     */
    public List<AgentParam> getParameters() {
        // Created on first access; "parameter" is then written even when empty.
        if (parameters == null) {
            parameters = new ArrayList<AgentParam>();
        }
        return this.parameters;
    }

    /**
     * Gets the value of the returnValue property.
     * 
     * @return
     *     possible object is
     *     {@link AgentReturnType }
     *     
     */
    public AgentReturnType getReturnValue() {
        return returnValue;
    }

    /**
     * Sets the value of the returnValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link AgentReturnType }
     *     
     */
    public void setReturnValue(AgentReturnType value) {
        this.returnValue = value;
    }

    /**
     * Gets the value of the returnSchema property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getReturnSchema() {
        return returnSchema;
    }

    /**
     * Sets the value of the returnSchema property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setReturnSchema(String value) {
        this.returnSchema = value;
    }

    /**
     * Gets the value of the requires property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the requires property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRequires().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getRequires() {
        // Plain strings with no format enforced here; created on first access.
        if (requires == null) {
            requires = new ArrayList<String>();
        }
        return this.requires;
    }

    /**
     * Gets the value of the hideFromClients property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the hideFromClients property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getHideFromClients().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ClientType }
     * 
     * 
     */
    public List<ClientType> getHideFromClients() {
        // Created on first access, so the required key is never missing from the output.
        if (hideFromClients == null) {
            hideFromClients = new ArrayList<ClientType>();
        }
        return this.hideFromClients;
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
     * Gets the value of the httpMethod property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHttpMethod() {
        return httpMethod;
    }

    /**
     * Sets the value of the httpMethod property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHttpMethod(String value) {
        this.httpMethod = value;
    }

    /**
     * Gets the value of the internal property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */       
    public Boolean getInternal() {
        return internal;
    }

    /**
     * Sets the value of the internal property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */              
    public void setInternal(Boolean value) {
        this.internal = value;
    }

    /**
     * Gets the value of the async property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getAsync() {
        return async;
    }

    /**
     * Sets the value of the async property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */      
    public void setAsync(Boolean value) {
        this.async = value;
    }
}
