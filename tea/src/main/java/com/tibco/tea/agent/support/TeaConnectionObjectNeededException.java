package com.tibco.tea.agent.support;

/**
 * Exception reported with HTTP status 551.
 * Agents can define other custom exception extending from TeaException class to pass custom Http Status
 * */
public class TeaConnectionObjectNeededException extends TeaException {

    private static final long serialVersionUID = -5097726663923166623L;
    private static final int DEFAULT_STATUS_CODE = 551;

    /**
     * Replaces the 550 set by TeaException with 551. The exit code is 1.
     */
    public TeaConnectionObjectNeededException(String detail) {
        super(detail);
        this.withHttpStatusCode(DEFAULT_STATUS_CODE);
    }


}
