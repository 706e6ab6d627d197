/*
 * Runs registered task methods on request and keeps the outcome of asynchronous ones in a map
 * keyed by task id. Targets are registered per object type, operation name and method type, and
 * executeTask picks one from the fields of the task details and invokes it. It either returns a
 * DONE response at once or, when the result is a SettableFutureImpl, stores an IN_PROGRESS entry
 * that the attached listeners later update and publish through the NotificationService. readTask
 * and deleteTask read and remove those entries, and addRequestDispatcherEntries exposes all three
 * operations on one task path.
 */
package com.tibco.tea.agent.internal.task;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tibco.tea.agent.annotations.KeyParam;
import com.tibco.tea.agent.annotations.TeaParam;
import com.tibco.tea.agent.api.MethodType;
import com.tibco.tea.agent.api.SettableFuture;
import com.tibco.tea.agent.events.Event;
import com.tibco.tea.agent.events.NotificationService;
import com.tibco.tea.agent.internal.RequestDispatcherEntry;
import com.tibco.tea.agent.internal.RequestTarget;
import com.tibco.tea.agent.internal.RequestTargetForTaskManager;
import com.tibco.tea.agent.internal.types.TaskExecutionResponse;
import com.tibco.tea.agent.internal.types.TaskStatus;
import com.tibco.tea.agent.messages.LibraryServiceMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

public class TaskManager {
	/**
	 * Registered task targets, filled by registerMethodForTaskExecution and read by executeTask.
	 */
	private final Map<RequestTargetKey, RequestTarget> requestTargetMap;
	/**
	 * Holds entries only for asynchronous tasks, because synchronous results are returned without
	 * being stored here.
	 */
	private final Map<String, TaskExecutionResponse> taskStatusMap;
	private final NotificationService notifications;

	public TaskManager(NotificationService notifications) {
		super();
		this.notifications = notifications;
		this.requestTargetMap = new HashMap<RequestTargetKey, RequestTarget>();
		this.taskStatusMap = new ConcurrentHashMap<String, TaskExecutionResponse>();
	}

	/*
	 * The requestTarget represents a place holder calling the actual method
	 * that executes the task.
	 */
	public void registerMethodForTaskExecution(String objectType,
			String operationName, MethodType methodType,
			RequestTarget requestTarget) {
		// Building the key throws IllegalArgumentException if any of the three values is null, and
		// a second registration with an equal key replaces the earlier target.
		RequestTargetKey requestTargetKey = new RequestTargetKey(objectType,
				operationName, methodType);
		requestTargetMap.put(requestTargetKey, requestTarget);
	}

	/**
	 * Returns the removed response, or null when no entry exists for the id.
	 */
	public TaskExecutionResponse deleteTask(@KeyParam("taskId") String taskId) {
		return taskStatusMap.remove(taskId);
	}

	public TaskExecutionResponse readTask(@KeyParam("taskId") String taskId) {
		TaskExecutionResponse taskExecutionResponse = taskStatusMap.get(taskId);
		if (taskExecutionResponse == null) {
			throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.UNAWARE_TASK_WITH_ID, taskId));
		}
		return taskExecutionResponse;
	}
	
	/**
	 * Pairs a task response with the returnReferences flag of the target that ran the task, so the
	 * caller receives both together.
	 */
	public static class TypedExecutionResponse {
		private final TaskExecutionResponse response;
		private final boolean returnReferences;
		
		TypedExecutionResponse(TaskExecutionResponse response, boolean returnReferences) {
			this.response = response;
			this.returnReferences = returnReferences;
		}

		public TaskExecutionResponse getResponse() {
			return response;
		}

		public boolean isReturnReferences() {
			return returnReferences;
		}
	}

	public TypedExecutionResponse executeTask(@KeyParam("taskId") String taskId,
			@TeaParam(name="taskDetails") Map<String, Object> taskDetails) throws Throwable {
		// taskDetails must carry objectType, operationName and methodType as strings, and a
		// missing key raises IllegalArgumentException.
		String objectType = this.validateAndGetValue(taskDetails,
				"objectType");
		String operationName = this.validateAndGetValue(taskDetails,
				"operationName");
		long startTime = System.currentTimeMillis();
		// The methodType text is converted with MethodType.valueOf, so it has to name one of the
		// MethodType values, such as UPDATE.
		MethodType methodType = MethodType.valueOf(this
				.validateAndGetValue(taskDetails, "methodType"));
		// Check if the task has been completed/is in_progress
		TaskExecutionResponse taskExecutionResponse = taskStatusMap.get(taskId);
		// Any entry that is not IN_PROGRESS, for example a DONE or ERROR result, is removed so the
		// same id can run again, and only a running task blocks a rerun.
		if (taskExecutionResponse != null) {
			if (taskExecutionResponse.getTaskStatus().equals(TaskStatus.IN_PROGRESS)) {
				throw new IllegalStateException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.TASK_ALREADY_IN_PROGRESS, taskId));
			} else {
				taskStatusMap.remove(taskId);
			}
		}
		RequestTargetKey requestTargetKey = new RequestTargetKey(objectType,
				operationName, methodType);
		RequestTarget requestTarget = requestTargetMap
				.get(requestTargetKey);
		if (requestTarget == null) {
			throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.REQUEST_TARGET_NOT_FOUND));
		}
		Object result = null;
		try {
			// The whole taskDetails map, including the three routing keys, is passed to the
			// target.
			result = requestTarget.invoke(taskDetails);
		} catch (InvocationTargetException e) {
			// Unwraps the reflective wrapper so the caller sees the exception the task method
			// itself threw, while other checked exceptions are wrapped in RuntimeException below.
			throw e.getTargetException();
		} catch (Exception e) {
			if (e instanceof RuntimeException) {
				throw e;
			} else {
				throw new RuntimeException(e);
			}
		}
		// This stop time is used only in the synchronous case, because the completion listener
		// sets the asynchronous stop time itself.
		long stopTime = System.currentTimeMillis();
		// Listeners are attached before the IN_PROGRESS entry is stored, so the completion
		// listener can run first, and TaskProgressListenerImpl ignores any progress report that
		// arrives before an entry exists.
		if (result instanceof SettableFutureImpl) {
			((SettableFutureImpl<?>) result)
					.setCompletionListener(new AsyncTaskResponseRunnable(taskId,
							(SettableFutureImpl<?>) result));
			((SettableFutureImpl<?>) result)
					.setProgressListener(new TaskProgressListenerImpl(taskId));
			// If an entry already exists here, for example one written by the completion listener,
			// return it rather than overwrite it with IN_PROGRESS; putIfAbsent decides that in one
			// step. Progress 0 and stop time -1 mark an unfinished task.
			taskExecutionResponse = createTaskExecutionResponse(
					taskId, TaskStatus.IN_PROGRESS, null, 0, startTime,
					-1L);
			if (taskStatusMap.putIfAbsent(taskId, taskExecutionResponse) == null) {
				return new TypedExecutionResponse(taskExecutionResponse, requestTarget.getReturnReferences());
			}
			else {
				return new TypedExecutionResponse(taskStatusMap.get(taskId), requestTarget.getReturnReferences());
			}
		} else {
			// This response is not put into taskStatusMap, and any earlier entry was removed
			// above, so a later readTask for this id throws.
			taskExecutionResponse = createTaskExecutionResponse(
					taskId, TaskStatus.DONE, result, 100, startTime, stopTime);
			return new TypedExecutionResponse(taskExecutionResponse, requestTarget.getReturnReferences());
		}
	}

	public void addRequestDispatcherEntries(
			List<RequestDispatcherEntry> requestDispatchEntries,
			ObjectMapper objectMapper) {
		try {
			RequestTarget executeTaskRequestTarget = new RequestTargetForTaskManager(
					this, objectMapper);
			// UPDATE on the task path runs executeTask through RequestTargetForTaskManager, and
			// the READ and DELETE entries below share the same path pattern, which matches any
			// taskId text.
			requestDispatchEntries.add(new RequestDispatcherEntry(
					"/task/{taskId:.*}", MethodType.UPDATE,
					executeTaskRequestTarget));

			// The methods are found by name with a single String parameter, so renaming readTask
			// or deleteTask, or changing their parameters, fails here with a wrapped
			// NoSuchMethodException.
			RequestTarget readTaskRequestTarget = new RequestTarget(getClass()
					.getMethod("readTask", new Class[] { String.class }), this,
					objectMapper);
			requestDispatchEntries.add(new RequestDispatcherEntry(
					"/task/{taskId:.*}", MethodType.READ, readTaskRequestTarget));

			RequestTarget deleteTaskRequestTarget = new RequestTarget(getClass()
					.getMethod("deleteTask", new Class[] { String.class }),
					this, objectMapper);
			requestDispatchEntries.add(new RequestDispatcherEntry(
					"/task/{taskId:.*}", MethodType.DELETE,
					deleteTaskRequestTarget));
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

	String validateAndGetValue(Map<String, Object> argMap, String key) {
		Object value = argMap.get(key);
		if (value == null) {
			throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.KEY_NOT_SPECIFIED, key));
		}
		// A value that is not a String fails here with ClassCastException rather than
		// IllegalArgumentException.
		return String.class.cast(value);
	}

	private TaskExecutionResponse createTaskExecutionResponse(String taskId,
			TaskStatus taskStatus, Object result, int progress, long startTime,
			long stopTime) {
		TaskExecutionResponse taskExecutionResponse = new TaskExecutionResponse();
		taskExecutionResponse.setResult(result);
		taskExecutionResponse.setTaskId(taskId);
		taskExecutionResponse.setTaskStatus(taskStatus);
		taskExecutionResponse.setProgress(progress);
		taskExecutionResponse.setStartTime(startTime);
		taskExecutionResponse.setStopTime(stopTime);
		return taskExecutionResponse;
	}

	private TaskExecutionResponse createTaskExecutionResponseForException(
			String taskId, TaskStatus taskStatus, Throwable throwable,
			int progress, long startTime, long stopTime) {
		TaskExecutionResponse taskExecutionResponse = new TaskExecutionResponse();
		taskExecutionResponse.setThrowable(throwable);
		// The error message is copied from the throwable, so throwable must not be null here.
		taskExecutionResponse.setErrorMessage(throwable.getMessage());
		taskExecutionResponse.setTaskId(taskId);
		taskExecutionResponse.setTaskStatus(taskStatus);
		taskExecutionResponse.setProgress(progress);
		taskExecutionResponse.setStartTime(startTime);
		taskExecutionResponse.setStopTime(stopTime);
		return taskExecutionResponse;
	}

	/**
	 * Completion listener that records the future's outcome as the task's final entry, replacing
	 * IN_PROGRESS, and publishes it.
	 */
	private final class AsyncTaskResponseRunnable implements Runnable {
		// I hold a SettableFuture and when the SettableFuture is completed I
		// retrieve the
		// result and notify the dependents of the result.
		private final SettableFuture<?> future;
		private final String taskId;

		public AsyncTaskResponseRunnable(String taskId,
				SettableFuture<?> future) {
			this.taskId = taskId;
			this.future = future;
		}

		@Override
		public void run() {
			TaskExecutionResponse newExecutionResponse;
			TaskExecutionResponse oldExecutionResponse = taskStatusMap
					.get(taskId);
			// Availability of this sub-response is bit of a race condition. If
			// it is available take the time from there otherwise the start
			// time is unknown (-1).
			long startTime = (oldExecutionResponse != null) ? oldExecutionResponse
					.getStartTime() : -1L;
			try {
				// Progress is set to 100 for success and failure alike, and the stop time is taken
				// when the listener runs.
				newExecutionResponse = createTaskExecutionResponse(taskId,
						TaskStatus.DONE, future.get(), 100, startTime,
						System.currentTimeMillis());
				taskStatusMap.put(taskId, newExecutionResponse);
			} catch (InterruptedException e) {
				// An interrupt is stored as the error itself, whereas the ExecutionException below
				// is unwrapped to the task's own cause.
				newExecutionResponse = createTaskExecutionResponseForException(
						taskId, TaskStatus.ERROR, e, 100, startTime,
						System.currentTimeMillis());
				taskStatusMap.put(taskId, newExecutionResponse);
			} catch (ExecutionException e) {
				newExecutionResponse = createTaskExecutionResponseForException(
						taskId, TaskStatus.ERROR, e.getCause(), 100, startTime,
						System.currentTimeMillis());
				taskStatusMap.put(taskId, newExecutionResponse);
			}
			// Do a notify here.
			Event event = new Event(newExecutionResponse.getTaskId(),
					newExecutionResponse);
			event.setData(newExecutionResponse);
			notifications.notify(event);
		}
	}

	/**
	 * Writes progress into the stored response object in place and sends an event each time, so
	 * updates are dropped before the IN_PROGRESS entry exists or after deleteTask has removed it.
	 */
	private class TaskProgressListenerImpl implements TaskProgressListener {
		private final String taskId;

		public TaskProgressListenerImpl(String taskId) {
			super();
			this.taskId = taskId;
		}

		@Override
		public void updateProgress(int progress) {
			TaskExecutionResponse resp = taskStatusMap.get(taskId);
			if (resp != null) {
				resp.setProgress(progress);
				Event event = new Event(resp.getTaskId(), resp);
				notifications.notify(event);
			}
		}

		@Override
		public void updateProgressStatus(String progressStatus) {
			// Uses the same guard as updateProgress, so status text is only kept when an entry
			// exists.
			TaskExecutionResponse resp = taskStatusMap.get(taskId);
			if (resp != null) {
				resp.setProgressStatus(progressStatus);
				Event event = new Event(resp.getTaskId(), resp);
				notifications.notify(event);
			}
		}
	}

}
