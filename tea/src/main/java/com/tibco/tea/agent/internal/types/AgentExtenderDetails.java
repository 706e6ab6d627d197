package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Null fields are left out of the JSON. The list getters below never return null, though, and
 * serialization reads through them. So every list property is written, as [] when nothing was
 * added.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AgentExtenderDetails extends AgentExtenderInfo {

    /**
     * Keep this value across compatible field changes. A different value makes earlier serialized
     * instances fail to deserialize.
     */
    private static final long serialVersionUID = 7665500882744818263L;

    /**
     * The JSON key is the singular "objectType" while the Java name is plural. Renaming the field
     * leaves the JSON unchanged; changing the annotation does not.
     */
    @JsonProperty("objectType")
    protected List<AgentObjectType> objectTypes;
    @JsonProperty("agent-resource-uri")
    protected String agentResourceUri;
    @JsonProperty
    protected List<AgentPermission> permission;
    @JsonProperty
    protected List<AgentRole> defaultRoles;
    @JsonProperty
    protected List<AgentPrivilege> defaultPrivileges;    
    @JsonProperty
    protected List<AgentView> defaultViews;
    /**
     * Marked required, but nothing here enforces it. No constructor takes it, so a missing value
     * stays null and the getter returns null.
     */
    @JsonProperty(
        required = true
    )
    protected String developerNotes;
    /**
     * Required in the annotation only, like developerNotes. Unlike the lists, it is not created on
     * demand, so getExtensionProperties can return null.
     */
    @JsonProperty(
        required = true
    )
    protected MapOfMap extensionProperties;
    /**
     * Omitted from the JSON while null; an empty string is still written.
     */
    @JsonProperty
    protected String separator;
    
    public String getSeparator() {
        return separator;
    }

    public final void setSeparator(String separator) {
        this.separator = separator;
    }


    /**
     * Gets the value of the objectTypes property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the objectTypes property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getObjectTypes().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AgentObjectType }
     * 
     * 
     */
    public List<AgentObjectType> getObjectTypes() {
        // Created on first access so callers can add to it directly. From then on the field is
        // non-null, so serialization writes it even if it stays empty.
        if (objectTypes == null) {
            objectTypes = new ArrayList<>();
        }
        return this.objectTypes;
    }

    /**
     * Gets the value of the agentResourceUri property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAgentResourceUri() {
        return agentResourceUri;
    }

    /**
     * Sets the value of the agentResourceUri property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAgentResourceUri(String value) {
        this.agentResourceUri = value;
    }

    /**
     * Gets the value of the permission property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the permission property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPermission().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AgentPermission }
     * 
     * 
     */
    public List<AgentPermission> getPermission() {
        // Same on-demand creation as getObjectTypes; after the first call the key is always
        // written.
        if (permission == null) {
            permission = new ArrayList<>();
        }
        return this.permission;
    }

    /**
     * Gets the value of the defaultRoles property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the defaultRoles property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDefaultRoles().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AgentRole }
     * 
     * 
     */
    public List<AgentRole> getDefaultRoles() {
        // Same on-demand creation; an empty list is written as [].
        if (defaultRoles == null) {
            defaultRoles = new ArrayList<>();
        }
        return this.defaultRoles;
    }
    
    /**
     * Gets the value of the defaultPrivileges property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the defaultPrivileges property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDefaultPrivileges().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AgentPrivilege }
     * 
     * 
     */
    public List<AgentPrivilege> getDefaultPrivileges() {
        // Same on-demand creation; an empty list is written as [].
        if (defaultPrivileges == null) {
            defaultPrivileges = new ArrayList<>();
        }
        return this.defaultPrivileges;
    }

    /**
     * Gets the value of the defaultViews property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the defaultViews property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDefaultViews().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AgentView }
     * 
     * 
     */
    public List<AgentView> getDefaultViews() {
        // Same on-demand creation; an empty list is written as [].
        if (defaultViews == null) {
            defaultViews = new ArrayList<>();
        }
        return this.defaultViews;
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
     * Gets the value of the extensionProperties property.
     * 
     * @return
     *     possible object is
     *     {@link MapOfMap }
     *     
     */
    public MapOfMap getExtensionProperties() {
        return extensionProperties;
    }

    /**
     * Sets the value of the extensionProperties property.
     * 
     * @param value
     *     allowed object is
     *     {@link MapOfMap }
     *     
     */
    public void setExtensionProperties(MapOfMap value) {
        this.extensionProperties = value;
    }

}
