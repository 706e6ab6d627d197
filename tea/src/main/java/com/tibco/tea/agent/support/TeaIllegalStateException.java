/*
 * TeaException for conflicting state with HTTP status 409. Every constructor ends in the
 * four-argument one, so each one rejects an exitCode of zero or less through super.
 */
package com.tibco.tea.agent.support;

public class TeaIllegalStateException extends TeaException {

    private static final long serialVersionUID = 778128511503456302L;
    private static final int DEFAULT_STATUS_CODE = 409;

    public TeaIllegalStateException(String msg, String details, final Throwable cause) {
        this(msg, details, cause, 1);
    }

    public TeaIllegalStateException(String msg, String details) {
        this(msg, details, null, 1);
    }

    public TeaIllegalStateException(String msg) {
        this(msg, null, 1);
    }

    public TeaIllegalStateException(String msg, String details, final Throwable cause, int exitCode) {
        super(msg, details, cause, exitCode);
        // Replaces the 550 that super set.
        this.withHttpStatusCode(DEFAULT_STATUS_CODE);
    }

    public TeaIllegalStateException(String msg, String details, int exitCode) {
        this(msg, details, null, exitCode);
    }

    public TeaIllegalStateException(String msg, int exitCode) {
        this(msg, null, exitCode);
    }

}
