package com.tibco.tea.agent.internal;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tibco.tea.agent.api.TopLevelTeaObject;
import com.tibco.tea.agent.types.AgentObjectInfo;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * An implementation of RequestTarget for {@link TopLevelTeaObject} instances
 * implementing the getInfo request.
 */
class RequestTargetForTopLevelTeaObjectWithGetInfo extends RequestTargetForTopLevelTeaObject {

	/**
	 * Construct a RequestTarget to handle getInfo request on a
	 * {@link TopLevelTeaObject}.
	 * 
	 * @param instance
	 *            the instance of recipient TopLevelTeaObject to be used in
	 *            derived {TopLevelTeaObject} invocation of the method.
	 * @param objectMapper
	 *            the ObjectMapper to be used to marshall the result of the
	 *            invoked method.
	 */
	public RequestTargetForTopLevelTeaObjectWithGetInfo(TopLevelTeaObject instance,
			ObjectMapper objectMapper) throws SecurityException, NoSuchMethodException {
		// getName is looked up only to satisfy the base constructor; doInvoke does not call it. A
		// class without a public getName fails here with NoSuchMethodException.
		super(instance.getClass().getMethod("getName"),
				instance, objectMapper);
	}

	@Override
	public Object doInvoke(Map<String, Object> argMap)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		// The argument map is ignored; the info comes straight from the top-level object's name
		// and description.
		AgentObjectInfo aoi = new AgentObjectInfo();
		aoi.setName(topLevelTeaObject.getName());
		aoi.setDesc(topLevelTeaObject.getDescription());
		return aoi;
	}
}
