package com.tibco.tea.agent.sharing;

import com.tibco.tea.agent.api.ObjectId;

/**
 * <p>Allows for callback upon visiting a TeaObject member or reference </p>
 */
public interface SharedTeaObjectVisitor {
    /**
     * Called at most once per id within one iterator walk, after the id has been marked as
     * processed.
     */
    public void visitMember(ObjectId objectId);
    public void visitReference(String referenceName, ObjectId elementId);
}
