/*
 * Callback a running task uses to report progress and status text.
 */
package com.tibco.tea.agent.internal.task;

/**
 * Used for updating progress.
 */
public interface TaskProgressListener {
    public void updateProgress(int progress);

    public void updateProgressStatus(String status);
}
