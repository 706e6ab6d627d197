package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Null fields are omitted from the JSON, so an entries list that was never fetched or set stays
 * null and is left out.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MapOfMap
    implements Serializable
{


    private final static long serialVersionUID =  -552978979605116598L;
    @JsonProperty
    protected List<EntryWithMapValue> entries;

    /**Gets the value of the entries property.
     * 
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the object.
     * This is why there is not a <CODE>set</CODE> method for the entries property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getEntries().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link EntryWithMapValue }
     * 
     * 
     */
    public List<EntryWithMapValue> getEntries() {
        // Never returns null. The first call stores an empty list, and from then on an empty
        // "entries" array is written instead of nothing.
        if (entries == null) {
            entries = new ArrayList<EntryWithMapValue>();
        }
        return this.entries;
    }

}
