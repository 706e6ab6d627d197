/*
 * A future that is completed once, by set or setException, while get callers wait on a private
 * lock until then. Completion stores the result, forces progress to 100, wakes every waiting get
 * and then runs the completion listener outside the lock. Progress and its status are volatile and
 * are passed straight to the progress listener on the caller's thread. The completion listener may
 * be set before or after completion and runs exactly once either way.
 */
package com.tibco.tea.agent.internal.task;

import com.tibco.tea.agent.api.SettableFuture;
import com.tibco.tea.agent.messages.LibraryLifecycleMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;

import java.util.concurrent.ExecutionException;

/**
 * The SettableFuture that SettableFutureFactory hands out. TaskManager attaches a completion
 * listener, run once when the future is set or fails (at once if it already has), and a progress
 * listener that hears every progress update.
 */
public class SettableFutureImpl<V> implements SettableFuture<V> {

	/**
	 * Guards done, value, throwable and completionListener. The monitor is private, so outside
	 * code can neither hold it nor notify it.
	 */
	private final Object lock = new Object();
	private boolean done;
	private V value;
	private Throwable throwable;
	private volatile int progress;
	private volatile String progressStatus;
	private Runnable completionListener;
	private volatile TaskProgressListener progressListener;

	@Override
	public boolean set(final V value) {
		return complete(value, null);
	}

	@Override
	public boolean setException(Throwable throwable) {
		return complete(null, throwable);
	}

	/**
	 * Only the first completion counts; later ones return false.
	 */
	private boolean complete(V value, Throwable throwable) {
		Runnable listener;
		synchronized (lock) {
			if (done) {
				return false;
			}
			this.value = value;
			this.throwable = throwable;
			// Progress reads 100 after completion, whether the task succeeded or failed.
			this.progress = 100;
			this.done = true;
			lock.notifyAll();
			// Read under the lock together with done. A listener set concurrently is therefore
			// either seen here or sees done itself, so it runs once.
			listener = completionListener;
		}
		// Runs on the completing thread after the lock is released, so the listener may call get
		// or isDone without blocking. An exception it throws reaches the caller of set.
		if (listener != null) {
			listener.run();
		}
		return true;
	}

	@Override
	public V get() throws InterruptedException, ExecutionException {
		synchronized (lock) {
			// The loop guards against spurious wakeups; there is no timed wait here.
			while (!done) {
				lock.wait();
			}
			if (throwable != null) {
				// A failure is wrapped in ExecutionException, as Future.get requires.
				throw new ExecutionException(throwable);
			}
			return value;
		}
	}

	@Override
	public boolean isDone() {
		synchronized (lock) {
			return done;
		}
	}

	@Override
	public int getProgress() {
		return progress;
	}

	@Override
	public void setProgress(int percentComplete) {
		this.progress = percentComplete;
		// Copied into a local so that a concurrent setProgressListener cannot change it between
		// the null check and the call.
		TaskProgressListener listener = progressListener;
		if (listener != null) {
			listener.updateProgress(percentComplete);
		}
	}

	@Override
	public void setProgressStatus(String progressStatus) {
		this.progressStatus = progressStatus;
		TaskProgressListener listener = progressListener;
		if (listener != null) {
			listener.updateProgressStatus(progressStatus);
		}
	}

	@Override
	public String getProgressStatus() {
		return progressStatus;
	}

	public void setCompletionListener(Runnable listener) {
		if (listener == null) {
			throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(
					LibraryLifecycleMessages.RUNNABLE_CANNOT_BE_NULL));
		}
		boolean completed;
		synchronized (lock) {
			if (completionListener != null) {
				throw new IllegalStateException(MessageConveyorFactory.getMessageConveyor().getMessage(
						LibraryLifecycleMessages.RUNNABLE_ALREADY_SET));
			}
			completionListener = listener;
			// done is sampled under the lock. If complete already ran, it saw no listener, so the
			// listener is run here instead, once.
			completed = done;
		}
		if (completed) {
			listener.run();
		}
	}

	public void setProgressListener(TaskProgressListener listener) {
		this.progressListener = listener;
	}
}
