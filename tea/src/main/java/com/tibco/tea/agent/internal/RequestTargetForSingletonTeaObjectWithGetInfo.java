package com.tibco.tea.agent.internal;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tibco.tea.agent.api.SingletonTeaObject;
import com.tibco.tea.agent.types.AgentObjectInfo;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * An implementation of RequestTarget for {@link SingletonTeaObject} instances
 * implementing the getInfo request.
 */
public class RequestTargetForSingletonTeaObjectWithGetInfo extends
		RequestTarget {

	private final SingletonTeaObject singletonTeaObject;

	/**
	 * Construct a RequestTarget to handle getInfo request on a
	 * {@link SingletonTeaObject}.
	 * 
	 * @param instance
	 *            the instance of recipient SingletonTeaObject to be used in
	 *            invocation of the method.
	 * @param objectMapper
	 *            the ObjectMapper to be used to marshall the result of the
	 *            invoked method.
	 */
	public RequestTargetForSingletonTeaObjectWithGetInfo(
			SingletonTeaObject instance, ObjectMapper objectMapper)
			throws SecurityException, NoSuchMethodException {
		// getName is looked up only so the base class receives a method; doInvoke never calls it
		// reflectively. A class without a public getName fails here with NoSuchMethodException.
		super(instance.getClass().getMethod("getName"), instance, objectMapper);
		this.singletonTeaObject = instance;
	}

	@Override
	public Object doInvoke(Map<String, Object> argMap)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		// The argument map is ignored; the info is built directly from the singleton's name and
		// description.
		AgentObjectInfo aoi = new AgentObjectInfo();
		aoi.setName(singletonTeaObject.getName());
		aoi.setDesc(singletonTeaObject.getDescription());
		return aoi;
	}
}
