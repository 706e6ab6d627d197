package com.tibco.tea.agent.api;

import com.tibco.tea.agent.internal.task.SettableFutureImpl;

/**
 * Factory for creating a SettableFuture
 *
 */
public class SettableFutureFactory {

    /**
     * Create a new {@link SettableFuture}
     */
    public static <V> SettableFuture<V> create() {
        // Each call returns a new future with no result; complete it with set or setException.
        return new SettableFutureImpl<V>();
    }

}
