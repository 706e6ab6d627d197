/*
 * Jackson-mapped holder of a single flag, serialized as solutionsChanged, telling whether
 * solutions changed; PingReply carries it. hasChanges reports the flag, reset clears it, and clone
 * copies it through Object.clone.
 */
package com.tibco.tea.agent.internal;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MetadataChanges implements Cloneable {
    public MetadataChanges() {
    }

    @JsonProperty("solutionsChanged")
    private boolean solutionsChanged;

    public void setSolutionsChanged(boolean solutionsChanged) {
        this.solutionsChanged = solutionsChanged;
    }

    public boolean getSolutionsChanged() {
        return solutionsChanged;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void reset() {
        if (solutionsChanged) {
            this.solutionsChanged = false;
        }
    }

    public boolean hasChanges() {
        return (this.solutionsChanged);
    }
}
