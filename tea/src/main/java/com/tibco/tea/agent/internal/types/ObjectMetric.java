/*
 * Describes one metric as a free-form data value plus string type, id, description and unit for
 * Jackson mapping, with plain accessors.
 */
package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ObjectMetric
    implements Serializable
{


    private final static long serialVersionUID =  -7040111511721000592L;
    /**
     * Typed as Object, so any value fits. Jackson writes it by its runtime type, but reading JSON
     * back fills it with generic maps, lists, strings, numbers or booleans rather than a specific
     * class.
     */
    @JsonProperty(required = true)
    protected Object metricData;
    @JsonProperty("metricType")
    protected String metricType;
    @JsonProperty("metricId")
    protected String metricId;
    @JsonProperty("metricDesc")
    protected String metricDesc;
    @JsonProperty("metricUnit")
    protected String metricUnit;

    public Object getMetricData(){
        return this.metricData;
    }

    public void setMetricData(Object value){
        this.metricData = value;
    }

    public String getMetricType(){
        return this.metricType;
    }

    public void setMetricType(String value){
        this.metricType = value;
    }

    public String getMetricId(){
        return this.metricId;
    }

    public void setMetricId(String value){
        this.metricId = value;
    }

    public String getMetricDesc(){
        return this.metricDesc;
    }

    public void setMetricDesc(String value){
        this.metricDesc = value;
    }

    public String getMetricUnit(){
        return this.metricUnit;
    }

    public void setMetricUnit(String value){
        this.metricUnit = value;
    }


}
