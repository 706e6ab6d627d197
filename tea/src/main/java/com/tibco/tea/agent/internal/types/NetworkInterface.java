package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/***Wrapper class for the NetworkInterface*/
@JsonInclude(JsonInclude.Include.NON_NULL)
public class NetworkInterface
    implements Serializable
{


    /**
     * Java serialization checks this value, so changing it breaks reading back instances
     * serialized earlier. In this package the simple name NetworkInterface means this class, so
     * java.net.NetworkInterface must be written in full.
     */
    private final static long serialVersionUID =  -2826795611335675024L;
    @JsonProperty
    protected List<InetAddress> inetAddresses;
    @JsonProperty
    protected List<InterfaceAddress> interfaceAddresses;
    /**
     * parent and subInterfaces are written as nested objects, not references. An interface must
     * never reach itself through them, for example by appearing in its parent's subInterfaces, or
     * JSON serialization recurses without end. Marked required, yet the setter accepts null and
     * NON_NULL omits a null parent.
     */
    @JsonProperty(required = true)
    protected NetworkInterface parent;
    @JsonProperty
    protected List<NetworkInterface> subInterfaces;
    @JsonProperty("name")
    protected String name;
    @JsonProperty("displayName")
    protected String displayName;
    @JsonProperty("index")
    protected Integer index;
    /**
     * Jackson writes byte[] as a Base64 string. The getter and setter pass the array itself, so
     * later changes to it show up in this object.
     */
    @JsonProperty("hardwareAddress")
    protected byte[] hardwareAddress;
    @JsonProperty("mtu")
    protected Integer mtu;
    /**
     * Stored as data only. This class does not override hashCode() or equals().
     */
    @JsonProperty("hashCode")
    protected Integer hashCode;
    @JsonProperty("loopBack")
    protected Boolean loopBack;
    @JsonProperty("pointToPoint")
    protected Boolean pointToPoint;
    @JsonProperty("up")
    protected Boolean up;
    @JsonProperty("virtual")
    protected Boolean virtual;
    @JsonProperty("supportsMulticast")
    protected Boolean supportsMulticast;

    /**
     * Gets the value of the inetAddresses property.
     * 
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the object.
     * This is why there is not a <CODE>set</CODE> method for the inetAddresses property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getInetAddresses().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link InetAddress }
     * 
     * 
     */
    public List<InetAddress> getInetAddresses() {
        // Never returns null. The first call stores an empty list, so from then on the JSON holds
        // an empty array instead of leaving the key out.
        if (inetAddresses == null) {
            inetAddresses = new ArrayList<InetAddress>();
        }
        return this.inetAddresses;
    }

    /**
     * Gets the value of the interfaceAddresses property.
     * 
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the object.
     * This is why there is not a <CODE>set</CODE> method for the interfaceAddresses property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getInterfaceAddresses().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link InterfaceAddress }
     * 
     * 
     */
    public List<InterfaceAddress> getInterfaceAddresses() {
        // Same lazy creation as getInetAddresses: after the first call the key is written even
        // when the list is empty.
        if (interfaceAddresses == null) {
            interfaceAddresses = new ArrayList<InterfaceAddress>();
        }
        return this.interfaceAddresses;
    }

    public NetworkInterface getParent(){
        return this.parent;
    }

    public void setParent(NetworkInterface value){
        this.parent = value;
    }

    /**
     * Gets the value of the subInterfaces property.
     * 
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the object.
     * This is why there is not a <CODE>set</CODE> method for the subInterfaces property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSubInterfaces().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link NetworkInterface }
     * 
     * 
     */
    public List<NetworkInterface> getSubInterfaces() {
        // Same lazy creation. Sub-interfaces added here are nested in full inside this object's
        // JSON.
        if (subInterfaces == null) {
            subInterfaces = new ArrayList<NetworkInterface>();
        }
        return this.subInterfaces;
    }

    public String getName(){
        return this.name;
    }

    public void setName(String value){
        this.name = value;
    }

    public String getDisplayName(){
        return this.displayName;
    }

    public void setDisplayName(String value){
        this.displayName = value;
    }

    public Integer getIndex(){
        return this.index;
    }

    public void setIndex(Integer value){
        this.index = value;
    }

    public byte[] getHardwareAddress(){
        return this.hardwareAddress;
    }

    public void setHardwareAddress(byte[] value){
        this.hardwareAddress = value;
    }

    public Integer getMtu(){
        return this.mtu;
    }

    public void setMtu(Integer value){
        this.mtu = value;
    }

    public Integer getHashCode(){
        return this.hashCode;
    }

    public void setHashCode(Integer value){
        this.hashCode = value;
    }

    public Boolean getLoopBack(){
        return this.loopBack;
    }

    public void setLoopBack(Boolean value){
        this.loopBack = value;
    }

    public Boolean getPointToPoint(){
        return this.pointToPoint;
    }

    public void setPointToPoint(Boolean value){
        this.pointToPoint = value;
    }

    public Boolean getUp(){
        return this.up;
    }

    public void setUp(Boolean value){
        this.up = value;
    }

    public Boolean getVirtual(){
        return this.virtual;
    }

    public void setVirtual(Boolean value){
        this.virtual = value;
    }

    public Boolean getSupportsMulticast(){
        return this.supportsMulticast;
    }

    public void setSupportsMulticast(Boolean value){
        this.supportsMulticast = value;
    }


}
