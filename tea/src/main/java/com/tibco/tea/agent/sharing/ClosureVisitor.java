/*
 * Loads each object id reported by the iterator from the query manager by agent type name, object
 * type name and key, records it in the shared closure map under its id string, then feeds the
 * loaded object back into the same iterator so its own members and references are followed. The
 * walk ends because the iterator never reports an id twice.
 */
package com.tibco.tea.agent.sharing;

import com.tibco.tea.agent.api.ObjectId;

import java.util.Map;

import org.json.JSONObject;

/**
 * <p>Implementation of the {@link SharedTeaObjectVisitor} that iterates over an object to
 * fetch its referenced/member objects from the persistence layer thus retrieving the object closure</p>
 */
public class ClosureVisitor implements SharedTeaObjectVisitor {

    private SharedJsonTeaObjectIterator iterator;
    private DataSharingQueryManager queryManager;
    private Map<String, JSONObject> closure;

    public ClosureVisitor(SharedJsonTeaObjectIterator iterator, DataSharingQueryManager queryManager, Map<String, JSONObject> closure) {
        this.iterator = iterator;
        this.queryManager = queryManager;
        this.closure = closure;
    }

    @Override
    public void visitMember(ObjectId objectId) {
        // A missing object is stored as null under its id, and iterate then returns at once for
        // it.
        JSONObject member = queryManager.getObject(objectId.agentTypeName(), objectId.objectTypeName(), objectId.objectKey());
        closure.put(objectId.toString(), member);
        iterator.iterate(member, this);
    }

    @Override
    public void visitReference(String referenceName, ObjectId elementId) {
        JSONObject element = queryManager.getObject(elementId.agentTypeName(), elementId.objectTypeName(), elementId.objectKey());
        closure.put(elementId.toString(), element);
        iterator.iterate(element, this);
    }
}
