/*
 * Holds one dispatch rule: a URI template and a method type, paired with the RequestTarget that
 * serves requests matching both. All three values are set once in the constructor, kept in final
 * fields and only read back through getters.
 */
package com.tibco.tea.agent.internal;

import com.tibco.tea.agent.api.MethodType;

public class RequestDispatcherEntry {
    
    private final MethodType methodType;
    private final RequestTarget requestTarget;
    private final String uriTemplate;
    
    public RequestDispatcherEntry(String uriTemplate, MethodType methodType, RequestTarget requestTarget) {
        this.uriTemplate = uriTemplate;
        this.methodType = methodType;
        this.requestTarget = requestTarget;
    }

    public MethodType getMethodType() {
        return this.methodType;
    }

    public RequestTarget getRequestTarget() {
        return this.requestTarget;
    }
    
    /**
     * @return the uriTemplate
     */
    public String getUriTemplate() {
        return this.uriTemplate;
    }

}
