/*
 * Adapts a reflective method call to one fixed TopLevelTeaObject. Arguments are converted from the
 * map by the inherited getArguments with the inherited ObjectMapper. The stored Method is then
 * invoked on that object, and JSON read failures are reported as IllegalArgumentException.
 */
package com.tibco.tea.agent.internal;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tibco.tea.agent.api.TopLevelTeaObject;
import com.tibco.tea.agent.messages.LibraryServiceMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class RequestTargetForTopLevelTeaObject extends RequestTarget {

	/**
	 * Protected so subclasses that answer without reflection, such as the getInfo variant, can
	 * read the object directly.
	 */
	protected final TopLevelTeaObject topLevelTeaObject;

	public RequestTargetForTopLevelTeaObject(Method method,
			TopLevelTeaObject instance, ObjectMapper objectMapper) {
		super(method, instance, objectMapper);
		this.topLevelTeaObject = instance;
	}

	@Override
	public Object doInvoke(Map<String, Object> argMap)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		// Parse, mapping and IO failures share one localized message with the cause kept;
		// exceptions from the target method come wrapped in InvocationTargetException.
		try {
			Object[] arguments = getArguments(argMap, getObjectMapper());
			return getMethod().invoke(topLevelTeaObject, arguments);
		} catch (JsonParseException e) {
			throw new IllegalArgumentException(MessageConveyorFactory
					.getMessageConveyor().getMessage(
							LibraryServiceMessages.UNABLE_TO_READ_JSON_VALUE),
					e);
		} catch (JsonMappingException e) {
			throw new IllegalArgumentException(MessageConveyorFactory
					.getMessageConveyor().getMessage(
							LibraryServiceMessages.UNABLE_TO_READ_JSON_VALUE),
					e);
		} catch (IOException e) {
			throw new IllegalArgumentException(MessageConveyorFactory
					.getMessageConveyor().getMessage(
							LibraryServiceMessages.UNABLE_TO_READ_JSON_VALUE),
					e);
		}
	}
}
