package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Only the metric list is held. Serialization reads through getObjectMetric, so "objectMetric" is
 * always written, as [] when empty.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AgentMetrics implements Serializable {

    /**
     * Keep unchanged for compatible edits, or earlier serialized instances will not deserialize.
     */
    private static final long serialVersionUID = -1939031670060115230L;

    @JsonProperty
    protected List<ObjectMetrics> objectMetric;

    /**
     * Gets the value of the objectMetric property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the objectMetric property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getObjectMetric().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ObjectMetrics }
     * 
     * 
     */
    public List<ObjectMetrics> getObjectMetric() {
        // Created on first access, so callers never receive null and can add to it in place.
        if (objectMetric == null) {
            objectMetric = new ArrayList<ObjectMetrics>();
        }
        return this.objectMetric;
    }

}
