/*
 * Shared constants for responses: three numeric status codes and five field-name keys, so code
 * that builds responses and code that reads them use identical values.
 */
package com.tibco.tea.agent.internal;

public class TeaResponseStatus {

	public static final int TEA_AGENT_EXCEPTION_STATUS_CODE     = 499 ;
    public static final int TEA_EXCEPTION_STATUS_CODE = 550 ;
    public static final int TEA_EXCEPTION_CONNECTION_OBJECT_NEEDED_STATUS_CODE = 551 ;

    public static final String   MESSAGE_RESPONSE_KEY      = "message" ;
    public static final String   DETAILS_RESPONSE_KEY      = "details" ;
    public static final String   EXITCODE_RESPONSE_KEY     = "exitCode" ;
    public static final String   STATUSCODE_RESPONSE_KEY   = "statusCode";
    public static final String   PARAMS_RESPONSE_KEY       = "params" ;

    
}
