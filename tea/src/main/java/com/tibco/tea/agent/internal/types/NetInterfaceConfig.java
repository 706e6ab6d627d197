/*
 * Holds one network interface's configuration as string and Long fields, each mapped to a JSON key
 * equal to its field name, with a getter and setter per field. Addresses, masks and the hardware
 * address stay plain strings: nothing here parses, validates or normalizes them, and nothing ties
 * the IPv4 field to the ipv6address field. Null fields are left out of written JSON.
 */
package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class NetInterfaceConfig
    implements Serializable
{


    private final static long serialVersionUID =  8935196896494138897L;
    /**
     * Any string is accepted, including empty or malformed text, so a caller that needs a real
     * address must parse and check it itself.
     */
    @JsonProperty("address")
    protected String address;
    @JsonProperty("ipv6address")
    protected String ipv6address;
    @JsonProperty("broadcast")
    protected String broadcast;
    @JsonProperty("description")
    protected String description;
    @JsonProperty("destination")
    protected String destination;
    /**
     * The flags value is kept as a raw Long; no bit of it is decoded or named in this class.
     */
    @JsonProperty("flags")
    protected Long flags;
    @JsonProperty("hwaddr")
    protected String hwaddr;
    /**
     * metric and mtu are boxed Longs, so an unset value is null rather than 0, and unboxing it
     * into a long throws NullPointerException.
     */
    @JsonProperty("metric")
    protected Long metric;
    @JsonProperty("mtu")
    protected Long mtu;
    @JsonProperty("name")
    protected String name;
    @JsonProperty("netmask")
    protected String netmask;
    @JsonProperty("type")
    protected String type;

    public String getAddress(){
        return this.address;
    }

    public void setAddress(String value){
        this.address = value;
    }

    public String getIpv6address(){
        return this.ipv6address;
    }

    public void setIpv6address(String value){
        this.ipv6address = value;
    }

    public String getBroadcast(){
        return this.broadcast;
    }

    public void setBroadcast(String value){
        this.broadcast = value;
    }

    public String getDescription(){
        return this.description;
    }

    public void setDescription(String value){
        this.description = value;
    }

    public String getDestination(){
        return this.destination;
    }

    public void setDestination(String value){
        this.destination = value;
    }

    public Long getFlags(){
        return this.flags;
    }

    public void setFlags(Long value){
        this.flags = value;
    }

    public String getHwaddr(){
        return this.hwaddr;
    }

    public void setHwaddr(String value){
        this.hwaddr = value;
    }

    public Long getMetric(){
        return this.metric;
    }

    public void setMetric(Long value){
        this.metric = value;
    }

    public Long getMtu(){
        return this.mtu;
    }

    public void setMtu(Long value){
        this.mtu = value;
    }

    public String getName(){
        return this.name;
    }

    public void setName(String value){
        this.name = value;
    }

    public String getNetmask(){
        return this.netmask;
    }

    public void setNetmask(String value){
        this.netmask = value;
    }

    public String getType(){
        return this.type;
    }

    public void setType(String value){
        this.type = value;
    }


}
