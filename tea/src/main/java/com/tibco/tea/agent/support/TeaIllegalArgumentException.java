/*
 * TeaException for bad arguments. It reports HTTP status 400 and carries a map of messages for
 * each parameter. The constructors funnel into two forms: one takes an explicit map, and one wraps
 * an IllegalArgumentException.
 */
package com.tibco.tea.agent.support;

import java.util.HashMap;
import java.util.Map;

public class TeaIllegalArgumentException extends TeaException {

    private static final long serialVersionUID = 2783994940055022406L;
    /**
     * Convenience constructors supply an empty HashMap. The four-argument constructor stores the
     * caller's map as passed.
     */
    private final Map<String, String> paramMessages;
    private static final int DEFAULT_STATUS_CODE = 400;

    public TeaIllegalArgumentException(String msg, String details, int exitCode, final Map<String, String> paramMessages) {
        super(msg, details, exitCode);
        this.paramMessages = paramMessages;
        // Runs after super has set 550, so the final status is 400.
        this.withHttpStatusCode(DEFAULT_STATUS_CODE);
    }

    public TeaIllegalArgumentException(String msg, String details, final Map<String, String> paramMessages) {
        this(msg, details, 1, paramMessages);
    }

    public TeaIllegalArgumentException(String msg, String details) {
        this(msg, details, 1, new HashMap<>());
    }

    public TeaIllegalArgumentException(String msg, String details, int exitCode) {
        this(msg, details, exitCode, new HashMap<>());
    }

    public TeaIllegalArgumentException(String msg) {
        this(msg, null);
    }

    public TeaIllegalArgumentException(String msg, int exitCode) {
        this(msg, null, exitCode);
    }

    public TeaIllegalArgumentException(final IllegalArgumentException cause) {
        this(cause, 1);
    }

    public TeaIllegalArgumentException(final IllegalArgumentException cause, int exitCode) {
        // The message comes from the cause, details stay null, and exitCode is checked by the
        // four-argument super constructor.
        super(cause.getMessage(), null, cause, exitCode);
        this.paramMessages = new HashMap<>();
        this.withHttpStatusCode(DEFAULT_STATUS_CODE);
    }

    public Map<String, String> getParamMessages() {
        return paramMessages;
    }

}
