/*
 * Serves a request by returning the members of one WithMembers object, ignoring the reflected
 * method and any request arguments. The constructor turns on reference conversion, so invoke
 * always returns these members as AgentObjectIdentifier values through the given provider cache.
 */
package com.tibco.tea.agent.internal;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tibco.tea.agent.api.TeaObject;
import com.tibco.tea.agent.api.TeaObjectProvider;
import com.tibco.tea.agent.api.WithMembers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Private class not intended for use by library consumers.
 */
/*package*/
class RequestTargetForSingleInstanceTeaObjectWithMembers extends RequestTarget {
    private final WithMembers instanceWithMembers;
    
    public RequestTargetForSingleInstanceTeaObjectWithMembers(Method method, WithMembers instance, ObjectMapper objectMapper, Map<String, TeaObjectProvider<TeaObject>> teaObjectProviderCache) {
        super(method, instance, objectMapper);
        setTeaObjectProviderCache(teaObjectProviderCache);
        // Reference mode is fixed here; a collection result is still typed by the generic return
        // type of the method passed in, not by getMembers.
        setReturnReferences(true);
        this.instanceWithMembers = instance;
    }

    @Override
    public Object doInvoke(Map<String, Object> argMap) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        // getArguments is skipped entirely, so argMap is ignored and no argument conversion error
        // can occur.
        return this.instanceWithMembers.getMembers();
    }

}
