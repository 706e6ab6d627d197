/*
 * Answers a members request for a keyed TeaObject: the inherited key lookup finds the instance,
 * and its getMembers result is returned instead of a reflective call.
 */
package com.tibco.tea.agent.internal;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tibco.tea.agent.api.TeaObject;
import com.tibco.tea.agent.api.TeaObjectProvider;
import com.tibco.tea.agent.api.WithMembers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class RequestTargetForTeaObjectWithGetMembers extends
		RequestTargetForTeaObject {

	public RequestTargetForTeaObjectWithGetMembers(Method method,
			TeaObjectProvider<?> instance, ObjectMapper objectMapper,
			Map<String, TeaObjectProvider<TeaObject>> teaObjectProviderCache) {
		super(method, instance, objectMapper);
		setTeaObjectProviderCache(teaObjectProviderCache);
		setReturnReferences(true);
	}

	@Override
	protected Object invokeOnInstance(TeaObject instance,
			Map<String, Object> argMap) throws IllegalAccessException,
			InvocationTargetException {
		// The cast assumes the instance implements WithMembers, otherwise ClassCastException is
		// thrown; argMap is not used here.
		return ((WithMembers) instance).getMembers();
	}

}
