package com.tibco.tea.agent.internal;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tibco.tea.agent.api.TeaObject;
import com.tibco.tea.agent.api.TeaObjectProvider;
import com.tibco.tea.agent.types.AgentObjectInfo;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * An implementation of RequestTarget for {@link TeaObject} instances
 * implementing the getInfo request.
 */
class RequestTargetForTeaObjectWithGetInfo extends RequestTargetForTeaObject {

	/**
	 * Construct a RequestTarget to handle getInfo request on a
	 * {@link TeaObjectProvider}.
	 * 
	 * @param instance
	 *            the instance of recipient TeaObjectProvider to be used in derived
	 *            {TeaObject} invocation of the method.
	 * @param objectMapper
	 *            the ObjectMapper to be used to marshall the result of the
	 *            invoked method.
	 */
	public RequestTargetForTeaObjectWithGetInfo(TeaObjectProvider<?> instance,
			ObjectMapper objectMapper) throws SecurityException, NoSuchMethodException {
		// getInstance(String) is looked up only to give the base class a method; it is never
		// invoked reflectively. The provider must declare it public, or NoSuchMethodException is
		// thrown.
		super(instance.getClass().getMethod("getInstance", String.class),
				instance, objectMapper);
	}

	@Override
	protected Object invokeOnInstance(TeaObject instance,
			Map<String, Object> argMap) throws IllegalAccessException,
			InvocationTargetException {
		// The argument map is ignored. The key lookup already ran in doInvoke, so a missing
		// instance fails before reaching this point.
		AgentObjectInfo aoi = new AgentObjectInfo();
		aoi.setName(instance.getName());
		aoi.setDesc(instance.getDescription());
		return aoi;
	}
}
