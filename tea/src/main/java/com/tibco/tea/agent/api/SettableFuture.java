package com.tibco.tea.agent.api;

import java.util.concurrent.ExecutionException;

/**
 * A <code>SettableFuture</code> is a mutable future that can be created without any result or exception
 * and later mutated to set the result or exception.
 *
 */
public interface SettableFuture<V> {

    /**
     * Set the value of the future.
     *
     * @param value the value to set
     * @return true if the value was set successfully
     */
    boolean set(final V value);

    /**
     * Set the exception of the future.
     *
     * @param throwable the exception to set
     * @return true if the exception was set successfully
     */
    boolean setException(Throwable throwable);

    /**
     * Waits, if necessary, for the future to complete, and then returns its
     * result.
     *
     * @return the computed result
     * @throws InterruptedException if the current thread was interrupted
     *         while waiting
     * @throws ExecutionException if the computation threw an
     *         exception
     */
    V get() throws InterruptedException, ExecutionException;

    /**
     * Returns <tt>true</tt> if the future has been completed; <tt>false</tt> otherwise.
     *
     * @return <tt>true</tt> if the future has been completed; <tt>false</tt> otherwise.
     */
    boolean isDone();

    /**
     * Get the percentage of the work that has been completed.
     *
     * @return the percentage of work completed
     */
    int getProgress();

    /**
     * Set the percentage of the work that has been completed.
     *
     * @param percentComplete the percentage of work completed
     */
    void setProgress(int percentComplete);

    /**
     * Set the progress status
     *
     * @param progressStatus status message to communicate
     */
   void setProgressStatus(String progressStatus);

    /**
     * @return progress status
     */
    String getProgressStatus();
}
