package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ObjectMetrics
    implements Serializable
{


    private final static long serialVersionUID =  -6350490286636522920L;
    @JsonProperty
    protected List<ObjectMetric> metric;
    @JsonProperty("objectType")
    protected String objectType;
    @JsonProperty("objectKey")
    protected String objectKey;
    /**
     * A Long, so a missing timestamp is null and omitted rather than written as 0.
     */
    @JsonProperty("timestamp")
    protected Long timestamp;

    /**
     * Gets the value of the metric property.
     * 
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the object.
     * This is why there is not a <CODE>set</CODE> method for the metric property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMetric().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ObjectMetric }
     * 
     * 
     */
    public List<ObjectMetric> getMetric() {
        // Never returns null. The first call stores an empty list, after which the JSON carries an
        // empty "metric" array instead of omitting the key. Items added through the returned list
        // become part of this object.
        if (metric == null) {
            metric = new ArrayList<ObjectMetric>();
        }
        return this.metric;
    }

    public String getObjectType(){
        return this.objectType;
    }

    public void setObjectType(String value){
        this.objectType = value;
    }

    public String getObjectKey(){
        return this.objectKey;
    }

    public void setObjectKey(String value){
        this.objectKey = value;
    }

    public Long getTimestamp(){
        return this.timestamp;
    }

    public void setTimestamp(Long value){
        this.timestamp = value;
    }


}
