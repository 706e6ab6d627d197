/*
 * Unchecked exception that carries a message, optional details, a process exit code and an HTTP
 * status code that defaults to 550. Subclasses call a super constructor and then replace the
 * status through withHttpStatusCode.
 */
package com.tibco.tea.agent.support;

import com.tibco.tea.agent.messages.LibraryLifecycleMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;

public class TeaException extends RuntimeException {

    private static final long serialVersionUID = 7089258034534749999L;
    private final String details;
    private final int exitCode;
    private int statusCode;
    private static final int DEFAULT_STATUS_CODE = 550;

    /**
     * Fields and status are set first. An exitCode of zero or less then fails with an
     * IllegalArgumentException, so the caller gets that instead of this object.
     */
    public TeaException(String msg, String details, final Throwable cause, final int exitCode) {
        super(msg, cause);
        this.details = details;
        this.exitCode = exitCode;
        this.withHttpStatusCode(DEFAULT_STATUS_CODE);
        if (exitCode <= 0)
            throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.EXIT_CODE_GREATER_THAN_ZERO));
    }

    public TeaException(String msg, String details, final Throwable cause) {
        // Defaults exitCode to 1 and keeps the given cause.
        this(msg, details, cause, 1);
    }

    public TeaException(String msg, String details) {
        this(msg, details, 1);
    }

    /**
     * This form takes no cause and does not check exitCode at run time.
     */
    public TeaException(String msg, String details, int exitCode) {
        super(msg);
        this.details = details;
        this.exitCode = exitCode;
        this.withHttpStatusCode(DEFAULT_STATUS_CODE);
    }

    public TeaException(String msg, int exitCode) {
        super(msg);
        this.details = null;
        this.withHttpStatusCode(DEFAULT_STATUS_CODE);
        this.exitCode = exitCode;
        // This check runs only when assertions are enabled with -ea.
        assert exitCode > 0;
    }

    public TeaException(String msg) {
        this(msg, null);
    }

    public String getDetails() {
        return details;
    }

    @Override
    public String toString() {
        // The output starts with the class name, and the message and details parts are added only
        // when they are non-null.
        StringBuilder s = new StringBuilder(getClass().getName());
        String message = getLocalizedMessage();
        if (message != null) {
            s.append("message: ").append(message);
        }
        if (details != null) {
            s.append("details: ").append(details);
        }
        return s.toString();
    }

    public int getExitCode() {
        return exitCode;
    }
	
	/**
	 * Final, so its calls inside constructors cannot reach a subclass override. It rejects 303
	 * with a RuntimeException, stores any other code and returns this for chaining.
	 */
	public final TeaException withHttpStatusCode(int code) {
		if ( code == 303)
			throw new RuntimeException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.INVALID_HTTP_STATUS_CODE, code));
   		this.statusCode = code;
        return this;
    }

    public final int getStatusCode() {
        return statusCode;
    }

}
