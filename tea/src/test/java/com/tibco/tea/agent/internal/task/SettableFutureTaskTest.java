/*
 * Drives the task manager with a method that returns a SettableFuture, then completes that future
 * by hand. The tests check that progress, progress text, the result and failures set on the future
 * show up in the task record read back by id. Each test registers Job.run for object type "job"
 * and starts it through executeTask, using the details map the manager routes on. JUnit builds a
 * new instance for every test, so each one gets a fresh future and task manager.
 */
package com.tibco.tea.agent.internal.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tibco.tea.agent.api.MethodType;
import com.tibco.tea.agent.api.SettableFuture;
import com.tibco.tea.agent.api.SettableFutureFactory;
import com.tibco.tea.agent.internal.NotificationServiceImpl;
import com.tibco.tea.agent.internal.RequestTarget;
import com.tibco.tea.agent.internal.types.TaskExecutionResponse;
import com.tibco.tea.agent.internal.types.TaskStatus;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SettableFutureTaskTest {

	/**
	 * run hands back the same future on every call, so the test keeps a handle it can complete
	 * from outside the task manager.
	 */
	public static class Job {
		SettableFuture<String> future = SettableFutureFactory.create();

		public SettableFuture<String> run() {
			return future;
		}
	}

	private final Job job = new Job();
	private final TaskManager taskManager = new TaskManager(new NotificationServiceImpl(null, null));

	/**
	 * The registration maps type "job" and operation "run" to the reflected method on this job.
	 * The details map must name the same pair and the UPDATE method type. The returned response is
	 * the task's state at start.
	 */
	private TaskExecutionResponse start(String taskId) throws Throwable {
		taskManager.registerMethodForTaskExecution("job", "run", MethodType.UPDATE,
				new RequestTarget(Job.class.getMethod("run"), job, new ObjectMapper()));
		Map<String, Object> details = new HashMap<>();
		details.put("objectType", "job");
		details.put("operationName", "run");
		details.put("methodType", "UPDATE");
		return taskManager.executeTask(taskId, details).getResponse();
	}

	@Test
	public void progressAndResultReachTheTask() throws Throwable {
		assertEquals(TaskStatus.IN_PROGRESS, start("t1").getTaskStatus());
		job.future.setProgress(40);
		job.future.setProgressStatus("copying");
		assertEquals(40, taskManager.readTask("t1").getProgress());
		assertEquals("copying", taskManager.readTask("t1").getProgressStatus());

		job.future.set("done");
		TaskExecutionResponse task = taskManager.readTask("t1");
		assertEquals(TaskStatus.DONE, task.getTaskStatus());
		assertEquals("done", task.getResult());
		// Completing the future raises progress to 100, even though only 40 was ever reported.
		assertEquals(100, task.getProgress());
		// A second set on an already completed future returns false.
		assertFalse(job.future.set("again"));
	}

	@Test
	public void aFailureReachesTheTask() throws Throwable {
		start("t2");
		job.future.setException(new IllegalStateException("disk full"));
		TaskExecutionResponse task = taskManager.readTask("t2");
		assertEquals(TaskStatus.ERROR, task.getTaskStatus());
		assertEquals("disk full", task.getErrorMessage());
	}

	@Test
	public void aFutureDoneBeforeTheTaskStartsAnswersDone() throws Throwable {
		// The future completes before executeTask runs, so the response at start already reports
		// DONE and carries the result.
		job.future.set("early");
		TaskExecutionResponse task = start("t3");
		assertEquals(TaskStatus.DONE, task.getTaskStatus());
		assertEquals("early", task.getResult());
	}
}
