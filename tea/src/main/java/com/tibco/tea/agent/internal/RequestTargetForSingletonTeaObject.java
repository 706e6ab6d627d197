/*
 * Adapts a reflective method call to one fixed SingletonTeaObject. The inherited getArguments
 * turns the argument map into a positional array using the inherited ObjectMapper. The stored
 * Method is then invoked on the singleton. JSON read failures surface as IllegalArgumentException.
 */
package com.tibco.tea.agent.internal;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tibco.tea.agent.api.SingletonTeaObject;
import com.tibco.tea.agent.messages.LibraryServiceMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class RequestTargetForSingletonTeaObject extends RequestTarget {

	/**
	 * The same object is passed to the superclass; it is kept here with its narrower type as the
	 * receiver of every invocation.
	 */
	private final SingletonTeaObject singletonTeaObject;

	public RequestTargetForSingletonTeaObject(Method method,
			SingletonTeaObject instance, ObjectMapper objectMapper) {
		super(method, instance, objectMapper);
		this.singletonTeaObject = instance;
	}

	@Override
	public Object doInvoke(Map<String, Object> argMap)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		// All three catches give the same localized message and keep the cause; the two Jackson
		// subclasses must stay before IOException or the code would not compile.
		try {
			Object[] arguments = getArguments(argMap, getObjectMapper());
			// Exceptions thrown inside the target method arrive wrapped in
			// InvocationTargetException and pass through unchanged.
			return getMethod().invoke(singletonTeaObject, arguments);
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
