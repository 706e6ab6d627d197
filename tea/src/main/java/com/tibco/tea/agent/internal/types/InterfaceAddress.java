/*
 * Pairs an address and a broadcast address, both typed as this package's InetAddress bean, with a
 * prefix length and a stored hash value for Jackson mapping. The accessors only store and return
 * values.
 */
package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**A representation of a network interface address*/
@JsonInclude(JsonInclude.Include.NON_NULL)
public class InterfaceAddress
    implements Serializable
{


    private final static long serialVersionUID =  -6710852902257846854L;
    /**
     * required = true is Jackson metadata, and the JSON name comes from the field name. Nothing in
     * this class checks it, so address and broadcast can still be null and are then left out of
     * written JSON.
     */
    @JsonProperty(required = true)
    protected InetAddress address;
    @JsonProperty(required = true)
    protected InetAddress broadcast;
    @JsonProperty("networkPrefixLength")
    protected Short networkPrefixLength;
    @JsonProperty("hashCode")
    protected Integer hashCode;

    public InetAddress getAddress(){
        return this.address;
    }

    public void setAddress(InetAddress value){
        this.address = value;
    }

    public InetAddress getBroadcast(){
        return this.broadcast;
    }

    public void setBroadcast(InetAddress value){
        this.broadcast = value;
    }

    public Short getNetworkPrefixLength(){
        return this.networkPrefixLength;
    }

    public void setNetworkPrefixLength(Short value){
        this.networkPrefixLength = value;
    }

    public Integer getHashCode(){
        return this.hashCode;
    }

    public void setHashCode(Integer value){
        this.hashCode = value;
    }


}
