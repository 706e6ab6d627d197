/*
 * Not a java.util.Map. Within this package the simple name Map means this class unless
 * java.util.Map is imported.
 */
package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A string map written as a list of {@link Entry}s, the value of an {@link EntryWithMapValue}.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Map implements Serializable {

    private static final long serialVersionUID = -6317431127368164377L;

    @JsonProperty
    protected List<Entry> entries;

    /**
     * Returns the live list, created on first use; add entries to it directly.
     */
    public List<Entry> getEntries() {
        // Because the list is created lazily, an untouched instance has a null list and, under
        // NON_NULL, writes no entries field; one call to this getter makes it write an empty list.
        if (entries == null) {
            entries = new ArrayList<Entry>();
        }
        return this.entries;
    }

}
