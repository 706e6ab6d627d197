/*
 * Wraps an agent's BaseTeaObject for sharing: the constructor checks its inputs, resolves the
 * object type through TeaAgentUtil and the provider cache, copies name, description, key and
 * config, and builds the "@objectId" from the extender name, type and key. Members and references
 * are built lazily on first getter call, members by wrapping each child in a new SharedTeaObject,
 * references from the request dispatcher entries registered for this type. closure walks both with
 * a shared set of processed ids to gather a set of the kind shareClosure takes, and the Jackson
 * annotations make members serialize as id strings.
 */
package com.tibco.tea.agent.sharing;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIdentityReference;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;
import com.tibco.tea.agent.api.BaseTeaObject;
import com.tibco.tea.agent.api.ObjectId;
import com.tibco.tea.agent.api.SingletonTeaObject;
import com.tibco.tea.agent.api.TeaObject;
import com.tibco.tea.agent.api.TeaObjectProvider;
import com.tibco.tea.agent.api.WithConfig;
import com.tibco.tea.agent.api.WithMembers;
import com.tibco.tea.agent.internal.RequestDispatcherEntry;
import com.tibco.tea.agent.internal.TeaAgentUtil;
import com.tibco.tea.agent.internal.TeaReferencesVisitor;
import com.tibco.tea.agent.internal.types.AgentExtenderDetails;
import com.tibco.tea.agent.messages.AgentServiceMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>Representation of a TeaObject that extends from {@link com.tibco.tea.agent.api.BaseTeaObject}
 * including its referenced and member objects</p>
 */
@JsonIdentityInfo(generator = ObjectIdGenerators.PropertyGenerator.class, property = "@objectId")
@JsonPropertyOrder({"@objectId", "key", "name", "description", "config", "members", "references"})
public class SharedTeaObject {

    @JsonIgnore
    private final BaseTeaObject teaObject;
    @JsonIgnore
    private Set<SharedTeaObject> referencesHierarchy;

    @JsonProperty("@objectId")
    private final String objectId;
    @JsonProperty("name")
    private final String name;
    @JsonProperty("description")
    private final String description;
    @JsonProperty("key")
    private String key;
    @JsonProperty("config")
    private Object config;
    // With JsonIdentityInfo on "@objectId", each member is written as its id string, which is the
    // form SharedJsonTeaObjectIterator follows.
    @JsonIdentityReference(alwaysAsId = true)
    private SharedTeaObject[] members;
    @JsonIdentityReference(alwaysAsId = true)
    private SharedTeaReference[] references;

    @JsonIgnore
    private final String objectType;
    @JsonIgnore
    private final AgentExtenderDetails extDetail;
    // The same provider cache and dispatcher map are handed by reference to every member and
    // reference wrapper built from this object.
    @JsonIgnore
    private final Map<String, TeaObjectProvider<TeaObject>> teaObjectProviderCache;
    @JsonIgnore
    private final Map<String, List<RequestDispatcherEntry>> requestDispatcherEntriesMap;

    public SharedTeaObject(BaseTeaObject teaObject, AgentExtenderDetails extDetail, Map<String, TeaObjectProvider<TeaObject>> teaObjectProviderCache, Map<String, List<RequestDispatcherEntry>> requestDispatcherEntriesMap) {
        if (teaObject == null) {
            throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(
                    AgentServiceMessages.CANNOT_SHARE_NULL_TEA_OBJECTS, new Object[0]));
        } else if(extDetail == null) {
            throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(
                    AgentServiceMessages.ERROR_RETRIEVING_AGENT_METADATA, new Object[0]));
        }

        this.teaObject = teaObject;
        this.extDetail = extDetail;
        // Runs after both argument checks; a type that cannot be resolved fails with
        // IllegalStateException rather than IllegalArgumentException.
        this.objectType = TeaAgentUtil.getTeaObjectType(this.teaObject, teaObjectProviderCache);
        if (this.objectType == null) {
            throw new IllegalStateException(MessageConveyorFactory.getMessageConveyor().getMessage(
                    AgentServiceMessages.OBJECT_TYPE_NOT_FOUND, new Object[0]));
        }
        this.teaObjectProviderCache = teaObjectProviderCache;
        this.requestDispatcherEntriesMap = requestDispatcherEntriesMap;
        this.name = this.teaObject.getName();
        this.description = this.teaObject.getDescription();
        if(this.teaObject instanceof TeaObject) {
            this.key = ((TeaObject) this.teaObject).getKey();
        }
        else if(this.teaObject instanceof SingletonTeaObject) {
            this.key = ((SingletonTeaObject) this.teaObject).getTypeName();
        }
        this.config = initConfig();
        // Must come after the key and object type are set, since the id is built from both.
        this.objectId = initObjectId();
    }

    private SharedTeaObject[] initMembers() {
        SharedTeaObject[] sharedMembers = null;
        // Returns null both for objects without members and for an empty member list, so
        // getMembers repeats this check on each call in those cases.
        if (this.teaObject instanceof WithMembers) {
            Collection<BaseTeaObject> teaObjectMembers = ((WithMembers) this.teaObject).getMembers();
            if (teaObjectMembers != null && !teaObjectMembers.isEmpty()) {
                sharedMembers = new SharedTeaObject[teaObjectMembers.size()];
                int i = 0;
                for (BaseTeaObject baseTeaObject : teaObjectMembers) {
                    sharedMembers[i] = new SharedTeaObject(baseTeaObject, this.extDetail, this.teaObjectProviderCache, this.requestDispatcherEntriesMap);
                    i++;
                }
            }
        }
        return sharedMembers;
    }

    private SharedTeaReference[] initReferences() {
        // Dispatcher entries are looked up by the resolved object type, and only entries whose
        // target is a RequestTargetForReference become references.
        List<RequestDispatcherEntry> objectTypeRequestDispatchers = requestDispatcherEntriesMap.get(this.objectType);
        if(objectTypeRequestDispatchers == null || objectTypeRequestDispatchers.isEmpty()) {
            return null;
        }
        List<SharedTeaReference> sharedTeaReferences = new ArrayList<SharedTeaReference>();
        for(RequestDispatcherEntry objectTypeRequestDispatcher : objectTypeRequestDispatchers) {
            if(objectTypeRequestDispatcher.getRequestTarget() != null && objectTypeRequestDispatcher.getRequestTarget() instanceof TeaReferencesVisitor.RequestTargetForReference) {
                sharedTeaReferences.add(new SharedTeaReference(getReferenceName(objectTypeRequestDispatcher),
                        this.key,
                        this.teaObject,
                        (TeaReferencesVisitor.RequestTargetForReference) objectTypeRequestDispatcher.getRequestTarget(),
                        this.extDetail,
                        this.teaObjectProviderCache,
                        this.requestDispatcherEntriesMap));
            }
        }
        return (!sharedTeaReferences.isEmpty()) ? sharedTeaReferences.toArray(new SharedTeaReference[sharedTeaReferences.size()]) : null;
    }

    private String getReferenceName(RequestDispatcherEntry requestDispatcherEntry) {
        if(requestDispatcherEntry == null || requestDispatcherEntry.getUriTemplate() == null) {
            return null;
        }
        String uriTemplate = requestDispatcherEntry.getUriTemplate();
        // Keeps the text after the last slash, so "a/b/c" gives "c"; with no slash lastIndexOf is
        // -1 and the whole template is returned.
        return uriTemplate.substring(uriTemplate.lastIndexOf("/") + 1, uriTemplate.length());
    }

    private String initObjectId() {
        // This id string is what closure compares against processed ids and what Jackson writes as
        // "@objectId".
        return new ObjectId(null, this.extDetail.getName(), "", this.objectType, this.key).toString();
    }

    private Object initConfig() {
        if (this.teaObject instanceof WithConfig) {
            // Sets the field as a side effect and returns it, so the constructor's assignment
            // stores the same value.
            this.config = ((WithConfig)this.teaObject).getConfig();
        }
        return this.config;
    }

    public Set<SharedTeaObject> closure(Set<String> processedObjects) {
        // An object already reached in this walk contributes nothing, which stops cycles; e.g. A
        // with members B and C, where C's member is B, gives {A, B, C} with B added once.
        if(processedObjects.contains(getObjectId())) {
            return Collections.emptySet();
        }
        if (this.referencesHierarchy == null) {
            this.referencesHierarchy = new HashSet<SharedTeaObject>();
            this.referencesHierarchy.add(this);
            // Marked before descending so members or references that point back here return empty.
            processedObjects.add(objectId);
            if (getMembers() != null) {
                for (SharedTeaObject member : getMembers()) {
                    if(!processedObjects.contains(member.getObjectId()))
                        this.referencesHierarchy.addAll(member.closure(processedObjects));
                }
            }
            if (getReferences() != null) {
                for (SharedTeaReference reference : getReferences()) {
                    // The same processed set is passed to each reference, so ids gathered there
                    // and through members are tracked together.
                    this.referencesHierarchy.addAll(reference.closure(processedObjects));
                }
            }
        }
        return this.referencesHierarchy;
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    public String getKey() {
        return this.key;
    }

    public Object getConfig() {
        return this.config;
    }

    public SharedTeaObject[] getMembers() {
        // Built on first access; a null result is recomputed on each later call.
        if (this.members == null) {
            this.members = initMembers();
        }
        return this.members;
    }

    public SharedTeaReference[] getReferences() {
        if (this.references == null) {
            this.references = initReferences();
        }
        return this.references;
    }

    public String getObjectId() {
        return objectId;
    }
}
