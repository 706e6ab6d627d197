/*
 * Walks one stored JSON object, reading string object ids from its "members" array and from the
 * "elements" array of each entry in its "references" array, and hands each id not seen before to
 * the visitor. Seen ids live in a set kept for the iterator's whole life, so a visitor that calls
 * iterate again on loaded objects, as ClosureVisitor does, gets a depth-first walk in which each
 * id is visited at most once, even across cycles. Because the set is never cleared, one iterator
 * serves exactly one walk.
 */
package com.tibco.tea.agent.sharing;

import com.tibco.tea.agent.api.ObjectId;
import com.tibco.tea.agent.internal.TeaAgentUtil;
import com.tibco.tea.agent.messages.AgentServiceMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Iterates over a given {@link JSONObject} structure calling back
 * the provided {@link SharedTeaObjectVisitor} to process TeaObjects data accordingly.</p>
 */
public class SharedJsonTeaObjectIterator {

	/**
	 * Created on the first iterate call and shared by all nested calls.
	 */
	private Set<String> processedObjects;

	public SharedJsonTeaObjectIterator() {
	}

	public void iterate(JSONObject jsonObject, SharedTeaObjectVisitor visitor) {
		if (jsonObject == null)
			return;
		if (this.processedObjects == null) {
			this.processedObjects = new LinkedHashSet<String>();
		}
		try {
			// The object's own id is marked first so a cycle leading back to it is not visited
			// again.
			this.processedObjects.add((String) jsonObject.get("@objectId"));
			// Member objects
			Object membersObj = jsonObject.get("members");
			// get throws JSONException when the key is absent, which jumps to the catch and skips
			// the references section as well; this check only filters values that are present but
			// not arrays.
			if (membersObj instanceof JSONArray) {
				JSONArray members = (JSONArray) membersObj;
				for (int i = 0; i < members.length(); i++) {
					Object member = members.get(i);
					// only object ids given as strings are followed
					if (member instanceof String) {
						// The id is parsed and re-printed so comparisons use ObjectId's string
						// form rather than the raw text.
						ObjectId objectId = new ObjectId((String) member);
						String objectIdStr = objectId.toString();
						// Iterate object
						if (!this.processedObjects.contains(objectIdStr)) {
							// Marked before the visit, since the visitor may recurse into this
							// iterator and reach the same id again.
							this.processedObjects.add(objectIdStr);
							visitor.visitMember(objectId);
						}
					}
				}
			}
			// Reference
			Object referencesObj = jsonObject.get("references");
			if (referencesObj instanceof JSONArray) {
				JSONArray references = (JSONArray) referencesObj;
				// reference
				for (int i = 0; i < references.length(); i++) {
					Object referenceObj = references.get(i);
					if (referenceObj instanceof JSONObject) {
						JSONObject reference = (JSONObject) referenceObj;
						// The name is handed to the visitor cast to String.
						Object name = reference.get("name");
						Object elementsObj = reference.get("elements");
						if (elementsObj instanceof JSONArray) {
							JSONArray elements = (JSONArray) elementsObj;
							for (int j = 0; j < elements.length(); j++) {
								Object element = elements.get(j);
								// only object ids given as strings are followed
								if (element instanceof String) {
									ObjectId objectId = new ObjectId((String) element);
									String objectIdStr = objectId.toString();
									// Iterate object
									if (!this.processedObjects.contains(objectIdStr)) {
										this.processedObjects.add(objectIdStr);
										visitor.visitReference((String) name, objectId);
									}
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
            // The error is logged and not rethrown, so the caller continues with whatever part of
            // the walk was done.
            if(TeaAgentUtil.logger.isErrorEnabled()) {
            	TeaAgentUtil.logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(
        				AgentServiceMessages.ERROR_ITERATING_OVER_MEMBERS_FOR_OBJECT,
        				new Object[]{jsonObject.toString()}));
            }
        }
	}

}
