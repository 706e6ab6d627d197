package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * getHasChildren, getHasConfig and getSharedOwnership turn null into false, and serialization
 * reads through the getters. So those three keys are written as false when unset, while has-status
 * and show-instances-in-ui are dropped. The list getters also make their keys always appear.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AgentObjectType implements Serializable {

    /**
     * Keep unchanged for compatible edits, or earlier serialized instances will not deserialize.
     */
    private static final long serialVersionUID = 755513756106555521L;

    /**
     * These three are required only in the annotation. Nothing enforces it, and their getters can
     * return null.
     */
    @JsonProperty(
        required = true
    )
    protected String description;
    @JsonProperty(
        required = true
    )
    protected String developerNotes;
    /**
     * Any JSON value fits here. For Java serialization, the stored value must itself be
     * Serializable.
     */
    @JsonProperty(
        required = true
    )
    protected Object customization;
    @JsonProperty("operation")
    protected List<AgentOperation> operations;
    @JsonProperty("reference")
    protected List<AgentObjectReference> references;
    /**
     * Plain strings; no value is checked here.
     */
    @JsonProperty("special-types")
    protected List<String> specialTypes;
    @JsonProperty("name")
    protected String name;
    @JsonProperty("concept")
    protected String concept;
    @JsonProperty("has-children")
    protected Boolean hasChildren;
    @JsonProperty("has-config")
    protected Boolean hasConfig;
    @JsonProperty("has-status")
    protected Boolean hasStatus;
    @JsonProperty("shared-ownership")
    protected Boolean sharedOwnership;
    /**
     * A plain name string. Nothing here checks that it matches another type's name.
     */
    @JsonProperty("parentObjectType")
    protected String parentObjectType;
    @JsonProperty("show-instances-in-ui")
    protected Boolean showInstancesInUI;  
    
    /**
     * Returns the stored wrapper, so null rather than false when unset, unlike getHasChildren.
     */
    public Boolean getShowInstancesInUI() {
        return showInstancesInUI;
    }

    public void setShowInstancesInUI(Boolean showInstancesInUI) {
        this.showInstancesInUI = showInstancesInUI;
    }

    public String getParentObjectType() {
        return parentObjectType;
    }

    public final void setParentObjectType(String parentObjectType) {
        this.parentObjectType = parentObjectType;
    }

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
     * Gets the value of the operations property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the operations property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getOperations().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AgentOperation }
     * 
     * 
     */
    public List<AgentOperation> getOperations() {
        // Created on first access. Once created, "operation" is written even when empty.
        if (operations == null) {
            operations = new ArrayList<AgentOperation>();
        }
        return this.operations;
    }

    /**
     * Gets the value of the references property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the references property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getReferences().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AgentObjectReference }
     * 
     * 
     */
    public List<AgentObjectReference> getReferences() {
        // Created on first access. Once created, "reference" is written even when empty.
        if (references == null) {
            references = new ArrayList<AgentObjectReference>();
        }
        return this.references;
    }

    /**
     * Gets the value of the specialTypes property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the specialTypes property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSpecialTypes().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getSpecialTypes() {
        // Created on first access. Once created, "special-types" is written even when empty.
        if (specialTypes == null) {
            specialTypes = new ArrayList<String>();
        }
        return this.specialTypes;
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
     * Gets the value of the concept property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getConcept() {
        return concept;
    }

    /**
     * Sets the value of the concept property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setConcept(String value) {
        this.concept = value;
    }

    /**
     * Gets the value of the hasChildren property.
     * 
     * 
     */
    public boolean getHasChildren() {
        // Unset reads as false. Serialization uses this getter, so has-children is written as
        // false rather than left out.
        if (hasChildren == null) {
            return false;
        } else {
            return hasChildren;
        }
    }

    /**
     * Sets the value of the hasChildren property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setHasChildren(Boolean value) {
        this.hasChildren = value;
    }

    /**
     * Gets the value of the hasConfig property.
     * 
     * 
     */
    public boolean getHasConfig() {
        // Unset reads as false, and has-config is then written as false.
        if (hasConfig == null) {
            return false;
        } else {
            return hasConfig;
        }
    }

    /**
     * Sets the value of the hasConfig property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setHasConfig(Boolean value) {
        this.hasConfig = value;
    }

    /**
     * Gets the value of the hasStatus property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getHasStatus() {
        // Unlike has-children and has-config, this returns the stored wrapper. So it is null when
        // unset and omitted from the JSON.
        return hasStatus;
    }

    /**
     * Sets the value of the hasStatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setHasStatus(Boolean value) {
        this.hasStatus = value;
    }

    /**
     * Gets the value of the sharedOwnership property.
     * 
     * 
     */
    public boolean getSharedOwnership() {
        // Unset reads as false, and shared-ownership is then written as false.
        if (sharedOwnership == null) {
            return false;
        } else {
            return sharedOwnership;
        }
    }

    /**
     * Sets the value of the sharedOwnership property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setSharedOwnership(Boolean value) {
        this.sharedOwnership = value;
    }

}
