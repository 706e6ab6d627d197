/*
 * Holds a snapshot of one IP address for Jackson mapping: the raw address bytes, three name
 * strings, a stored hash value and nine Boolean flags, each with a plain getter and setter. No
 * method computes anything. Each value stays as a caller or Jackson set it, and nothing keeps the
 * flags consistent with the bytes or with each other. Under NON_NULL inclusion, null fields are
 * left out of written JSON, so a fresh instance writes an empty object. InterfaceAddress, in the
 * same package and importing no java.net type, uses this class by its simple name.
 */
package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**Wrapper class for InetAddress*/
@JsonInclude(JsonInclude.Include.NON_NULL)
public class InetAddress
    implements Serializable
{


    /**
     * Java serialization compares this id when reading a stream, so changing it makes streams
     * written with the current value unreadable.
     */
    private final static long serialVersionUID =  9088800718558842465L;
    /**
     * Jackson writes a byte array as one Base64 string, not as a list of numbers.
     */
    @JsonProperty("address")
    protected byte[] address;
    @JsonProperty("canonicalHostName")
    protected String canonicalHostName;
    @JsonProperty("hostAddress")
    protected String hostAddress;
    @JsonProperty("hostName")
    protected String hostName;
    /**
     * A stored number only: the class does not override hashCode or equals, so this value plays no
     * part in Java equality or hashing.
     */
    @JsonProperty("hashCode")
    protected Integer hashCode;
    /**
     * The Boolean wrappers allow null for "not set", which also drops the key from output.
     * Unboxing a null getter result into a boolean throws NullPointerException.
     */
    @JsonProperty("anyLocalAddress")
    protected Boolean anyLocalAddress;
    @JsonProperty("linkLocalAddress")
    protected Boolean linkLocalAddress;
    @JsonProperty("mcGlobal")
    protected Boolean mcGlobal;
    @JsonProperty("mcLinkLocal")
    protected Boolean mcLinkLocal;
    @JsonProperty("mcNodeLocal")
    protected Boolean mcNodeLocal;
    @JsonProperty("mcOrgLocal")
    protected Boolean mcOrgLocal;
    @JsonProperty("mcSiteLocal")
    protected Boolean mcSiteLocal;
    @JsonProperty("multicastAddress")
    protected Boolean multicastAddress;
    @JsonProperty("siteLocalAddress")
    protected Boolean siteLocalAddress;

    /**
     * Returns the stored array itself, not a copy, and the setter keeps the caller's array, so
     * later writes into it change this object.
     */
    public byte[] getAddress(){
        return this.address;
    }

    public void setAddress(byte[] value){
        this.address = value;
    }

    public String getCanonicalHostName(){
        return this.canonicalHostName;
    }

    public void setCanonicalHostName(String value){
        this.canonicalHostName = value;
    }

    public String getHostAddress(){
        return this.hostAddress;
    }

    public void setHostAddress(String value){
        this.hostAddress = value;
    }

    public String getHostName(){
        return this.hostName;
    }

    public void setHostName(String value){
        this.hostName = value;
    }

    public Integer getHashCode(){
        return this.hashCode;
    }

    public void setHashCode(Integer value){
        this.hashCode = value;
    }

    public Boolean getAnyLocalAddress(){
        return this.anyLocalAddress;
    }

    public void setAnyLocalAddress(Boolean value){
        this.anyLocalAddress = value;
    }


    public Boolean getLinkLocalAddress(){
        return this.linkLocalAddress;
    }

    public void setLinkLocalAddress(Boolean value){
        this.linkLocalAddress = value;
    }

    public Boolean getMcGlobal(){
        return this.mcGlobal;
    }

    public void setMcGlobal(Boolean value){
        this.mcGlobal = value;
    }

    public Boolean getMcLinkLocal(){
        return this.mcLinkLocal;
    }

    public void setMcLinkLocal(Boolean value){
        this.mcLinkLocal = value;
    }

    public Boolean getMcNodeLocal(){
        return this.mcNodeLocal;
    }

    public void setMcNodeLocal(Boolean value){
        this.mcNodeLocal = value;
    }

    public Boolean getMcOrgLocal(){
        return this.mcOrgLocal;
    }

    public void setMcOrgLocal(Boolean value){
        this.mcOrgLocal = value;
    }

    public Boolean getMcSiteLocal(){
        return this.mcSiteLocal;
    }

    public void setMcSiteLocal(Boolean value){
        this.mcSiteLocal = value;
    }

    public Boolean getMulticastAddress(){
        return this.multicastAddress;
    }

    public void setMulticastAddress(Boolean value){
        this.multicastAddress = value;
    }

    public Boolean getSiteLocalAddress(){
        return this.siteLocalAddress;
    }

    public void setSiteLocalAddress(Boolean value){
        this.siteLocalAddress = value;
    }


}
