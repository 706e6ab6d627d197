package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Every field is a nullable wrapper, and any left null is dropped from the JSON. A reader of the
 * output cannot tell a field set to null from one never set.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AgentExtenderInfo implements Serializable {

    /**
     * Keep unchanged for compatible edits. A new value makes previously serialized instances
     * unreadable.
     */
    private static final long serialVersionUID = 7587857222033832834L;

    @JsonProperty("id")
    protected String id;
    @JsonProperty("name")
    protected String name;
    @JsonProperty("version")
    protected String version;
    @JsonProperty("agentInfo")
    protected String agentInfo;
    @JsonProperty("protocol")
    protected String protocol;
    /**
     * The JSON keys mix styles: "machineid", "index-enabled", "library-version",
     * "expose-python-API". Each must keep its exact spelling and case, or the other side of the
     * JSON stops matching.
     */
    @JsonProperty("machineid")
    protected String machineid;
    /**
     * Boolean rather than boolean, so that unset can stay null and be omitted. The getters hand
     * that null back, so callers must check before unboxing.
     */
    @JsonProperty("index-enabled")
    protected Boolean indexEnabled;
    @JsonProperty("library-version")
    protected String libraryVersion;
    @JsonProperty("expose-python-API")
    protected Boolean exposePythonAPI;

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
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
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        this.version = value;
    }

    /**
     * Gets the value of the agentInfo property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAgentInfo() {
        return agentInfo;
    }

    /**
     * Sets the value of the agentInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAgentInfo(String value) {
        this.agentInfo = value;
    }

    /**
     * Gets the value of the protocol property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     * Sets the value of the protocol property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProtocol(String value) {
        this.protocol = value;
    }

    /**
     * Gets the value of the machineid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMachineid() {
        return machineid;
    }

    /**
     * Sets the value of the machineid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMachineid(String value) {
        this.machineid = value;
    }

    /**
     * Gets the value of the indexEnabled property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getIndexEnabled() {
        return indexEnabled;
    }

    /**
     * Sets the value of the indexEnabled property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setIndexEnabled(Boolean value) {
        this.indexEnabled = value;
    }

    /**
     * Gets the value of the libraryVersion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLibraryVersion() {
        return libraryVersion;
    }

    /**
     * Sets the value of the libraryVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLibraryVersion(String value) {
        this.libraryVersion = value;
    }
    
    /**
    * Gets the value of the exposePythonAPI property.
    * 
    * @return
    *     possible object is
    *     {@link Boolean }
    *     
    */
   public Boolean getExposePythonAPI() {
       return exposePythonAPI;
   }

   /**
    * Sets the value of the exposePythonAPI property.
    * 
    * @param value
    *     allowed object is
    *     {@link Boolean }
    *     
    */
   public void setExposePythonAPI(Boolean value) {
       this.exposePythonAPI = value;
   }

}
