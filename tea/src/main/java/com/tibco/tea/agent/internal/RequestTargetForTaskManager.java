package com.tibco.tea.agent.internal;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.tibco.tea.agent.internal.task.TaskManager;
import com.tibco.tea.agent.internal.types.TaskExecutionResponse;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * An implementation of RequestTarget for calls to TaskManager.
 */
public class RequestTargetForTaskManager extends RequestTarget {

	private final TaskManager taskManager;

	/**
	 * Construct a RequestTarget to invoke a task implementation.
	 * 
	 * @param instance
	 *            the instance of recipient TaskManager to be used in invocation
	 *            of the method.
	 * @param objectMapper
	 *            the ObjectMapper to be used to marshall the result of the
	 *            task.
	 */
	public RequestTargetForTaskManager(TaskManager instance,
			ObjectMapper objectMapper) {
		// The base gets a null method, which is replaced below with
		// TaskManager.executeTask(String, Map).
		super(null, instance, objectMapper);
		this.taskManager = instance;
		try {
			Method method = TaskManager.class.getMethod("executeTask",
					new Class[] { String.class, Map.class });
			setMethod(method);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This overrides invoke rather than doInvoke and never calls super, so the base class's invoke
	 * logic does not run for task calls.
	 */
	@Override
	public Object invoke(Map<String, Object> argMap)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		try {
			// The websocket is copied into taskDetails because only taskId and taskDetails reach
			// executeTask. When a websocket is present, taskDetails must be a non-null mutable
			// map.
			Object webSocket = argMap.get("___WEBSOCKET");
			if (webSocket != null) {
				((Map<String, Object>) argMap.get("taskDetails")).put(
						"___WEBSOCKET", webSocket);
			}
			TaskManager.TypedExecutionResponse response = taskManager
					.executeTask((String) argMap.get("taskId"),
							(Map<String, Object>) argMap.get("taskDetails"));
			TaskExecutionResponse resp = response.getResponse();
			ObjectWriter writer = getObjectMapper().writer();
			// Reference results are written with the object-identifier type reference and read
			// back as a plain List, so the response carries generic JSON values.
			if (response.isReturnReferences()) {
				writer = writer.withType(TYPEREF_AGENT_OBJECTIDENTIFIER);
				String json = writer.writeValueAsString(resp.getResult());
				Object value = getObjectMapper().reader()
						.withType(List.class).readValue(json);
				resp.setResult(value);
			}
			return response.getResponse();
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (InvocationTargetException e) {
			throw e;
		} catch (Throwable e) {
			throw new InvocationTargetException(e);
		}
	}
}
