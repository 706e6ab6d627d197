/*
 * Wraps a named reference from a TEA object so it can be shared as JSON, with its target objects
 * resolved lazily. The constructor checks its inputs and keeps the context. The first getElements
 * call invokes the request target with an argument map and wraps each returned BaseTeaObject in a
 * SharedTeaObject. closure builds, once, the union of those elements' own closures and caches it.
 * Jackson writes only the name and the elements, and writes the elements as identity ids.
 */
package com.tibco.tea.agent.sharing;

import com.fasterxml.jackson.annotation.JsonIdentityReference;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.tibco.tea.agent.api.BaseTeaObject;
import com.tibco.tea.agent.api.TeaObject;
import com.tibco.tea.agent.api.TeaObjectProvider;
import com.tibco.tea.agent.internal.RequestDispatcherEntry;
import com.tibco.tea.agent.internal.TeaReferencesVisitor;
import com.tibco.tea.agent.internal.types.AgentExtenderDetails;
import com.tibco.tea.agent.messages.AgentServiceMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@JsonPropertyOrder({ "name", "elements" })
public class SharedTeaReference {

	@JsonIgnore
	private final BaseTeaObject teaObject;
	@JsonIgnore
	private final TeaReferencesVisitor.RequestTargetForReference requestTargetForReference;
	@JsonIgnore
	private final AgentExtenderDetails extDetail;
	@JsonIgnore
	private final Map<String, TeaObjectProvider<TeaObject>> teaObjectProviderCache;
	@JsonIgnore
	private final Map<String, List<RequestDispatcherEntry>> requestDispatcherEntriesMap;
	// Null until the first closure call, then kept as that call's result.
	@JsonIgnore
	private Set<SharedTeaObject> referenceElementsHierarchy;
	// Passed to doInvoke on each resolution; it holds a "key" entry only when the constructor got
	// a non-null key, and is empty otherwise.
	@JsonIgnore
	private final Map<String, Object> argMap;
	private final String name;
	// Each element is written only by its Jackson object id, not as a nested object.
	@JsonIdentityReference(alwaysAsId = true)
	private SharedTeaObject[] elements;

	// Only teaObject and requestTargetForReference are checked; either being null gives an
	// IllegalArgumentException with a localized message, and the remaining arguments are stored as
	// given.
	public SharedTeaReference(String name, String key, BaseTeaObject teaObject,
			TeaReferencesVisitor.RequestTargetForReference requestTargetForReference,
			final AgentExtenderDetails extDetail,
			final Map<String, TeaObjectProvider<TeaObject>> teaObjectProviderCache,
			final Map<String, List<RequestDispatcherEntry>> requestDispatcherEntriesMap) {
		if (teaObject == null) {
			throw new IllegalArgumentException(
					MessageConveyorFactory.getMessageConveyor().getMessage(AgentServiceMessages.CANNOT_SHARE_NULL_TEA_OBJECT_REFERENCES));
		}
		if (requestTargetForReference == null) {
			throw new IllegalArgumentException(
					MessageConveyorFactory.getMessageConveyor().getMessage(AgentServiceMessages.REQ_TARGET_FOR_REF_NOT_FOUND));
		}
		this.teaObject = teaObject;
		this.requestTargetForReference = requestTargetForReference;
		this.extDetail = extDetail;
		this.teaObjectProviderCache = teaObjectProviderCache;
		this.requestDispatcherEntriesMap = requestDispatcherEntriesMap;
		this.name = name;
		argMap = new HashMap<>();
		if (key != null)
			argMap.put("key", key);
	}

	// Maps the invocation result by its runtime type. Null gives null; a BaseTeaObject[] of three
	// gives a three-slot array wrapped in the same order; a single BaseTeaObject gives a one-slot
	// array; any other type is rejected.
	private SharedTeaObject[] initElements() {
		SharedTeaObject[] sharedMembers = null;
		try {
			Object invocationResult = requestTargetForReference.doInvoke(argMap);
			if (invocationResult != null) {
				if (invocationResult instanceof BaseTeaObject[]) {
					BaseTeaObject[] referenceObjects = (BaseTeaObject[]) invocationResult;
					sharedMembers = new SharedTeaObject[referenceObjects.length];
					for (int i = 0; i < referenceObjects.length; i++) {
						sharedMembers[i] = new SharedTeaObject(referenceObjects[i], extDetail, teaObjectProviderCache, requestDispatcherEntriesMap);
					}
				} else if (invocationResult instanceof BaseTeaObject) {
					sharedMembers = new SharedTeaObject[]{new SharedTeaObject((BaseTeaObject)invocationResult, extDetail, teaObjectProviderCache,
							requestDispatcherEntriesMap)};
				} else {
					throw new IllegalStateException(MessageConveyorFactory.getMessageConveyor()
							.getMessage(AgentServiceMessages.UNSUPPORTED_RETURN_TYPE_FOR_SHARED_OBJ_REF));
				}
			}
		} catch (Exception e) {
			// Every failure is rethrown as a RuntimeException with the original as its cause,
			// including the IllegalStateException thrown just above.
			throw new RuntimeException(e);
		}

		return sharedMembers;
	}

	// The set is built only on the first call, and later calls return that cached set whatever
	// processedObjects they pass. If there are no elements, the result is an empty set.
	public Set<SharedTeaObject> closure(Set<String> processedObjects) {
		//prepare the set of dependencies if not done
        if (referenceElementsHierarchy == null) {
			referenceElementsHierarchy = new HashSet<>();
			//iterate over and add
			if (getElements() != null) {
				for (SharedTeaObject element : getElements()) {
					if (!processedObjects.contains(element)) {
						//add itself
						referenceElementsHierarchy.addAll(element.closure(processedObjects));
					}
				}
			}
		}
        return referenceElementsHierarchy;
	}

	public String getName() {
		return name;
	}

	// Resolution is lazy. If initElements returns null, the field stays null, so the request
	// target is invoked again on the next call.
	public SharedTeaObject[] getElements() {
		if (elements == null) {
			elements = initElements();
		}
		return elements;
	}

}
