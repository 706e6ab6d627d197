/*
 * Turns a throwable raised while serving a request into a JSON error body on the servlet response.
 * processExceptions picks a path by type: a TeaException passes through as is, an
 * IllegalStateException or IllegalArgumentException is first wrapped in the matching Tea subclass,
 * and any other throwable goes to handleJavaException. Both paths log the failure against the
 * target's method, gather a message, details, exit code and status code, and hand them to
 * handleResponse. handleResponse sets the headers, builds a key-sorted map and writes it with the
 * caller's ObjectMapper. All members are static and keep no state between calls.
 */
package com.tibco.tea.agent.internal;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tibco.tea.agent.messages.LibraryServiceMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;
import com.tibco.tea.agent.support.TeaException;
import com.tibco.tea.agent.support.TeaIllegalArgumentException;
import com.tibco.tea.agent.support.TeaIllegalStateException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletResponse;

/**
 * Convenience class for handling exceptions encountered when handling a request.
 *
 */

public class ExceptionHandlingUtil {
    
    
    /**
     * Convert an exception into a JSON error response.
     * 
     * @param response the {@link HttpServletResponse}
     * @param t the exception that was encountered
     */
    public static void processExceptions(HttpServletResponse response, RequestTarget target, Throwable t, ObjectMapper objectMapper) throws IOException, JsonGenerationException, JsonMappingException {
        // Cause could be TeaException or something else
        if (t instanceof TeaException) {
            // Checked first, so any TeaException, whatever else it extends, keeps its own exit
            // code, status code and details.
            handleTeaException(response, target, (TeaException)t, objectMapper);
        } else if (t instanceof IllegalStateException) {
            // The original exception is kept as the cause and its message is copied, so the log
            // and the "message" field still show the real reason.
            TeaIllegalStateException tise = new TeaIllegalStateException(t.getMessage(),null,t);
            handleTeaException(response, target, tise, objectMapper);
        } else if (t instanceof IllegalArgumentException) {
            //This should be well reported and tracked. Included here in case
            //TEA novices are passing wrong type of data
            TeaIllegalArgumentException tiae = new TeaIllegalArgumentException((IllegalArgumentException)t);
            // Because the wrapper is a TeaIllegalArgumentException, getExtraParams will add a
            // "params" entry to this response.
            handleTeaException(response, target, tiae, objectMapper);
        } else {
            // treat other runtime exceptions as server bugs
            handleJavaException(response, target, t, objectMapper);
        }
    }

    /**
     * An unexpected throwable gets fixed values: exit code 1, status 500, and its full stack trace
     * as the details.
     */
    private static void handleJavaException(HttpServletResponse response, RequestTarget target,
            Throwable cause, ObjectMapper objectMapper) throws IOException {
        
        TeaAgentUtil.logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.EXCEPTION_INVOKING_METHOD, target.getMethod()), cause);
        
        // A null message is still put into the map under "message".
        String message = cause.getMessage();
        int exitCode = 1;
        int statusCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        // Starting from an empty string means a failed charset lookup still yields a "details"
        // key, just an empty one.
        String details = ""; 

        // generate stack trace as string
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Autoflush is on so the whole trace reaches the byte buffer; encoding and decoding
            // both use the default charset name, so the text round-trips unchanged.
            cause.printStackTrace(new PrintStream(out, true, Charset.defaultCharset().name()));
            details = out.toString(Charset.defaultCharset().name());
        }
        catch (UnsupportedEncodingException e) {
            TeaAgentUtil.logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.EXCEPTION_GETTING_DETAILS_FROM_JAVA_EXCEPTION), e.getCause());
        }
        // The six-argument overload passes null extras, so no "params" key is written.
        handleResponse(response, message, details, exitCode, statusCode, objectMapper);
    }

    private static void handleTeaException(HttpServletResponse response, RequestTarget target,
            TeaException teaException, ObjectMapper objectMapper) throws IOException {
        
        TeaAgentUtil.logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.EXCEPTION_INVOKING_METHOD, target.getMethod()), teaException);
        
        String message = teaException.getMessage();
        int exitCode = teaException.getExitCode();
        int statusCode = teaException.getStatusCode();
        // Unlike the Java path, details stays null when the exception has none, and handleResponse
        // then leaves the "details" key out.
        String details = null; 
        
        if (teaException.getDetails() != null) {
            details = teaException.getDetails();
        }
        
        handleResponse(response, message, details, exitCode, statusCode, objectMapper, getExtraParams(teaException));
    }
    
    /**
     * Only a TeaIllegalArgumentException adds extras: a one-entry map under "params" holding its
     * parameter messages; every other type gives null.
     */
    private static Map<String, Object> getExtraParams(TeaException teaException) {
        
        if (teaException instanceof TeaIllegalArgumentException) {
            return Collections.singletonMap("params", ((TeaIllegalArgumentException) teaException).getParamMessages());
        }

        return null;
    }
    
    /**
     * Shorthand for the full overload with null extraParams.
     */
    private static void handleResponse(HttpServletResponse response, String message,
            String details, int exitCode, int statusCode, ObjectMapper objectMapper) throws IOException {

        handleResponse(response, message, details, exitCode, statusCode, objectMapper, null);
    }
            

    /**
     * Convert an error description into a JSON response.
     * 
     * @param response the {@link HttpServletResponse} that contains the JSON description
     * @throws IOException
     */
    private static void handleResponse(HttpServletResponse response, String message,
            String details, int exitCode, int statusCode, ObjectMapper objectMapper, Map<String, Object> extraParams) throws IOException {

        // Both headers are set before getWriter is called, which the servlet API requires for the
        // UTF-8 encoding to apply to the writer.
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        
        // The keys come out in alphabetical order, for example details, exitCode, message, params,
        // statusCode.
        Map<String, Object> val = new TreeMap<>();   // used to sort the serialized json
        
        val.put("message", message);
        if (details != null) {
            val.put("details", details);
        }
        val.put("exitCode", exitCode);
        val.put("statusCode", statusCode);
        // Extras are merged last, so an extra key that matched a standard one would replace it;
        // today the only extra key is "params".
        if (extraParams != null && !extraParams.isEmpty()) {
            val.putAll(extraParams);
        }
        
        // The HTTP status is this fixed code in every case; the statusCode argument appears only
        // in the JSON body.
        response.setStatus(TeaResponseStatus.TEA_AGENT_EXCEPTION_STATUS_CODE);
        
        objectMapper.writeValue(response.getWriter(), val);
    }
}
