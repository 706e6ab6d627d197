/*
 * Dispatches a request to one of many keyed TeaObject instances. doInvoke takes the "key" entry
 * from the argument map and asks the TeaObjectProvider for the matching instance. It hands that
 * instance to invokeOnInstance, which converts the arguments with Jackson and calls the stored
 * Method on it. Subclasses override invokeOnInstance to replace the reflective call while reusing
 * the key lookup.
 */
package com.tibco.tea.agent.internal;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tibco.tea.agent.api.TeaObject;
import com.tibco.tea.agent.api.TeaObjectProvider;
import com.tibco.tea.agent.messages.LibraryServiceMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class RequestTargetForTeaObject extends RequestTarget {

	/**
	 * Protected so subclasses can reach the provider; instances are looked up again on every call,
	 * nothing is cached here.
	 */
	protected final TeaObjectProvider<?> teaObjectProvider;

	public RequestTargetForTeaObject(Method method,
			TeaObjectProvider<?> instance, ObjectMapper objectMapper) {
		super(method, instance, objectMapper);
		this.teaObjectProvider = instance;
	}

	@Override
	public Object doInvoke(Map<String, Object> argsMap)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		String key = getKeyValueFromArgumentsMap(argsMap);
		TeaObject instance = teaObjectProvider.getInstance(key);
		// A null from the provider means nothing exists for the key, and the key is put into the
		// error message.
		if (instance == null) {
			throw new IllegalArgumentException(MessageConveyorFactory
					.getMessageConveyor().getMessage(
							LibraryServiceMessages.COULD_NOT_FIND_INSTANCE_FOR_KEY, key));
		}
		return invokeOnInstance(instance, argsMap);
	}

	protected String getKeyValueFromArgumentsMap(Map<String, Object> argMap) {
		Object keyValue = argMap.get("key");
		// Any non-null value is accepted and stringified, so a numeric key 42 becomes "42"; a
		// missing or null key fails before the provider is consulted.
		if (keyValue == null) {
			throw new IllegalArgumentException(MessageConveyorFactory
					.getMessageConveyor().getMessage(
							LibraryServiceMessages.UNABLE_TO_LOCATE_KEY_IN_ARGS));
		}
		return keyValue.toString();
	}

	protected Object invokeOnInstance(TeaObject instance,
			Map<String, Object> argMap) throws IllegalAccessException,
			InvocationTargetException {
		// Parse, mapping and other IO failures while reading arguments all become
		// IllegalArgumentException with one message, keeping the cause.
		try {
			Object[] arguments = getArguments(argMap, getObjectMapper());
			return getMethod().invoke(instance, arguments);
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
