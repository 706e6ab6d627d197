/*
 * Binds one reflected method to its receiver so that a map of request values can be turned into a
 * call, and the call's result into JSON. getArguments walks the method's parameters and fills each
 * one from the map, either by its type (principal, socket, response headers, session, servlet
 * request) or by its KeyParam or TeaParam annotation, converting values with the shared
 * ObjectMapper. doInvoke calls the method with those arguments, and invoke rewrites the result as
 * AgentObjectIdentifier references when returnReferences is set. HTTP callers use getResult, which
 * hands failures to ExceptionHandlingUtil and splits off DataSource task results; websocket
 * callers use onRequest, which pre-fills the map and sends the JSON reply. The argument map is
 * shared and written to: onRequest and getArguments both put entries into it.
 */
package com.tibco.tea.agent.internal;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.tibco.tea.agent.annotations.KeyParam;
import com.tibco.tea.agent.annotations.TeaParam;
import com.tibco.tea.agent.api.BaseTeaObject;
import com.tibco.tea.agent.api.TeaAgentResponseHeaders;
import com.tibco.tea.agent.api.TeaObject;
import com.tibco.tea.agent.api.TeaObjectProvider;
import com.tibco.tea.agent.api.TeaPrincipal;
import com.tibco.tea.agent.api.TeaSession;
import com.tibco.tea.agent.internal.types.AgentParamType;
import com.tibco.tea.agent.internal.types.TaskExecutionResponse;
import com.tibco.tea.agent.messages.LibraryLifecycleMessages;
import com.tibco.tea.agent.messages.LibraryServiceMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;
import com.tibco.tea.agent.types.AgentObjectIdentifier;
import com.tibco.tea.transport.http.TeaRequestMessage;
import com.tibco.tea.transport.http.TeaRequestMessageHandler;
import com.tibco.tea.transport.http.TeaResponseMessage;
import com.tibco.tea.transport.http.TeaWebSocket;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.activation.DataSource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RequestTarget implements TeaRequestMessageHandler {
    /**
     * Key under which onRequest stores the whole request message; getArguments reads an object
     * parameter from that body when the map holds no value for it.
     */
    private static final String MESSAGE_BODY = "___BODY";
    /**
     * Key under which onRequest stores the socket; getArguments hands that value to any
     * TeaWebSocket parameter.
     */
    public static final String WEB_SOCKET = "___WEBSOCKET";
    /**
     * Map keys used by getResult when a task result is a DataSource: "task" holds the task's JSON
     * and "dataSource" holds the raw data.
     */
    public static final String RESULT_TASK_KEY = "task";
    public static final String RESULT_DATA_SOURCE_KEY = "dataSource";
    
    private final Object instance;
    /**
     * Not final, so subclasses can replace it through setMethod; invoke, getArguments and
     * onRequest all read it through getMethod.
     */
    private Method method;

    private final ObjectMapper objectMapper;
    
    /**
     * When true, invoke turns results into a list of AgentObjectIdentifier, and both JSON writers
     * serialize with TYPEREF_AGENT_OBJECTIDENTIFIER.
     */
    private boolean returnReferences = false;
	/**
	 * Read only by getAOI, so it must be set before invoke converts BaseTeaObject results while
	 * returnReferences is true.
	 */
	private Map<String,TeaObjectProvider<TeaObject>> teaObjectProviderCache;

    protected void setMethod(Method method) {
        this.method = method;
    }
    
    public void setReturnReferences(boolean booleanValue) {
        this.returnReferences = booleanValue;
    }
    
    public boolean getReturnReferences() {
        return this.returnReferences;
    }

    public void setTeaObjectProviderCache(Map<String, TeaObjectProvider<TeaObject>> teaObjectProviderCache) {
		this.teaObjectProviderCache = teaObjectProviderCache;		
	}

    public RequestTarget(Method method, Object instance, ObjectMapper objectMapper) {
        this.method = method;
        this.instance = instance;
        this.objectMapper = objectMapper;
    }

    /**
     * @return the instance
     */
    public Object getInstance() {
        return this.instance;
    }

    /**
     * @return the method
     */
    public Method getMethod() {
        return this.method;
    }
    
    /** 
     * @throws IllegalAccessException 
     * @throws IllegalArgumentException 
     * @throws InvocationTargetException 
     */
    public Object invoke(Map<String, Object> argMap) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        // Without returnReferences the method's result is returned as is; with it, the result
        // always becomes a List of identifiers.
        Object invocationResult = doInvoke(argMap);
        
        if (false == returnReferences) {
            return invocationResult;
        } else {
            // convert invocation result into a collection of AOIs
            if (null == invocationResult) {
                // A null result becomes an empty list, so the JSON output is [] rather than null.
                return Collections.emptyList();
            } else { 
                List<AgentObjectIdentifier> result = new ArrayList<AgentObjectIdentifier>();
                // For arrays the component type decides the handling; an array of any other
                // element type, such as String[], yields an empty list.
                if (invocationResult.getClass().isArray()) {
                    Class<?> type = invocationResult.getClass().getComponentType();
                    if (BaseTeaObject.class.isAssignableFrom(type)) {
                        int length = Array.getLength(invocationResult);
                        for (int i = 0; i < length; i++) {
                            result.add(getAOI((BaseTeaObject) Array.get(invocationResult, i)));
                        }
                    } else if (AgentObjectIdentifier.class.isAssignableFrom(type)) {
                        int length = Array.getLength(invocationResult);
                        for (int i = 0; i < length; i++) {
                            result.add((AgentObjectIdentifier) Array.get(invocationResult, i));
                        }
                    }
                } else {
                    // For a single object, a BaseTeaObject is converted, an identifier is passed
                    // through, and a Collection is inspected through the method's declared return
                    // type.
                    Class<?> type = invocationResult.getClass();
                    if (BaseTeaObject.class.isAssignableFrom(type)) { 
                        result.add(getAOI((BaseTeaObject) invocationResult));
                    } else if (AgentObjectIdentifier.class.isAssignableFrom(type)) {
                        result.add((AgentObjectIdentifier) invocationResult);
                    } else if (Collection.class.isAssignableFrom(type)) {
                        // The element type comes from the first type argument, for example Foo for
                        // List<Foo>; a raw Collection return type resolves to the collection class
                        // itself, matches neither branch below, and gives an empty list.
                        Type returnType = null;
                        if (getMethod().getGenericReturnType() instanceof ParameterizedType) {
                            returnType = ((ParameterizedType) getMethod().getGenericReturnType()).getActualTypeArguments()[0];
                        } else {
                            returnType = getMethod().getGenericReturnType();
                        }
                        if (BaseTeaObject.class.isAssignableFrom((Class<?>) returnType)) {
                            @SuppressWarnings("unchecked")
                            Collection<BaseTeaObject> collection = (Collection<BaseTeaObject>) invocationResult;
                            Iterator<?> iter = collection.iterator();
                            while (iter.hasNext()) {
                                result.add(getAOI((BaseTeaObject) iter.next()));
                            }
                        } else if (AgentObjectIdentifier.class.isAssignableFrom((Class<?>) returnType)) {
                            // Elements are added without a per-element check; the declared element
                            // type is the only guarantee.
                            result.addAll((Collection<AgentObjectIdentifier>) invocationResult);
                        }
                    }
                }
                // A result type that matches none of the cases above produces an empty list, not
                // an error.
                return result;
                
            }
        }
    }
    
    /**
     * Exceptions thrown by the target method arrive wrapped in InvocationTargetException and pass
     * through unchanged; only JSON reading failures during argument preparation are rewrapped
     * here.
     */
    protected Object doInvoke(Map<String, Object> argMap) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        // prepare arguments for method invocation:
        try {
            // JsonParseException and JsonMappingException are IOException subtypes, which is why
            // they are caught first; all three become IllegalArgumentException with the same
            // localized message.
            Object[] arguments = getArguments(argMap, getObjectMapper());
            // invoke method:
            return getMethod().invoke(getInstance(), arguments);
        } catch (JsonParseException e) {
            throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.UNABLE_TO_READ_JSON_VALUE), e);
        } catch (JsonMappingException e) {
            throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.UNABLE_TO_READ_JSON_VALUE), e);
        } catch (IOException e) {
            throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.UNABLE_TO_READ_JSON_VALUE), e);
        }
    }
    
    private final AgentObjectIdentifier getAOI(BaseTeaObject teaObject) {
        // convert an object reference into an AOI
		return TeaAgentUtil.convertToAgentObjectIdentifier(teaObject, teaObjectProviderCache);
    }

    /**
     * Fills an array in parameter order. The branches form one if/else chain, so the first
     * matching parameter type wins; a parameter that matches no type branch and has no KeyParam or
     * TeaParam annotation stays null.
     */
    protected Object[] getArguments(Map<String, Object> argMap, ObjectMapper objectMapper) throws JsonParseException, JsonMappingException, IOException {
        Method method = getMethod();
        // Generic parameter types are used, so parameters such as List<Foo> show up as
        // ParameterizedType for the collection branch; the annotation array is indexed by the same
        // position.
        Type[] parameterTypes = method.getGenericParameterTypes();
        Annotation[][] annotations = method.getParameterAnnotations();
        Object[] arguments = new Object[parameterTypes.length];
        // WARNING: if you use method.getParameterAnnotations(), then annotations are NOT looked up from superclasses by Java

        // go through parameters, assign arguments:
        for (int i = 0; i < parameterTypes.length; i++) {
            
            if (TeaAgentUtil.logger.isTraceEnabled()) {
                TeaAgentUtil.logger.trace(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.PROCESSING_ARG, parameterTypes[i]));
            }
            // step 0: filter Principal parameters:
            if (parameterTypes[i] instanceof Class && Principal.class.isAssignableFrom((Class<?>) parameterTypes[i])) {
                String userName = (String) argMap.get("principal"); 
                String samlToken = (String) argMap.get("samlToken");
                TeaPrincipal teaPrincipal = new TeaPrincipal(userName);
                teaPrincipal.setSamlToken(samlToken);
                arguments[i] = teaPrincipal;

            } else if (parameterTypes[i] instanceof Class && (TeaWebSocket.class.isAssignableFrom((Class<?>) parameterTypes[i]))) {
                // Null when the map has no socket entry, which is the case unless onRequest
                // prepared the map.
                arguments[i] = argMap.get(RequestTarget.WEB_SOCKET);
            }
            
            else if (parameterTypes[i] instanceof Class && (TeaAgentResponseHeaders.class.isAssignableFrom((Class<?>) parameterTypes[i]))) {
                // The same headers instance is also put into argMap, so whoever holds the map can
                // read what the method wrote into it after the call.
                arguments[i] = new TeaAgentResponseHeaders();
                argMap.put("teaAgentResponseHeaders", arguments[i]);
            } 
            
            // without a usable session id, a session parameter is handled by the branches below
            else if (parameterTypes[i] instanceof Class && (TeaSession.class.isAssignableFrom((Class<?>) parameterTypes[i]))
                    && (argMap.get("sessionId") instanceof TeaSession || argMap.get("sessionId") instanceof String)) {
                // An existing TeaSession is passed through as is; a String id is wrapped in a new
                // TeaSession.
                Object sessionId = argMap.get("sessionId");
                if (sessionId instanceof TeaSession) {
                    arguments[i] = sessionId;
                } else {
                    arguments[i] = new TeaSession((String) sessionId);
                }
            } 
            
            else if (parameterTypes[i] instanceof Class && HttpServletRequest.class.isAssignableFrom((Class<?>) parameterTypes[i])) {
                arguments[i] = argMap.get("httpRequest");
            } 
            
            else {
                // step 1: process param annotations:
                Annotation[] paramAnnotations = annotations[i];
                // step 1 continued: if we have annotations, handle them:
                for (Annotation annotation : paramAnnotations) {
                    // KeyParam values must be Strings and are converted to the parameter type; a
                    // missing key or a value of another type rejects the request with
                    // IllegalArgumentException.
                    if (annotation instanceof KeyParam) {
                        String param = ((KeyParam) annotation).value();
                        Object object = argMap.get(param);
                        if (object instanceof String) {
                            String paramValue = (String) object;
                            arguments[i] = TeaAgentUtil.getObjectFromParam(objectMapper, param, parameterTypes[i], paramValue);
                            if (TeaAgentUtil.logger.isTraceEnabled()) {
                                TeaAgentUtil.logger.trace(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.ARG_HAS_KEYPARAM_ANNOTATION, parameterTypes[i], param, arguments[i]));
                            }
                        } else if (object == null) {
                            throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.KEY_NOT_IN_REQUEST));
                        } else {
                            throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.UNEXPECTED_KEY_TYPE));
                        }
                    } else if (annotation instanceof TeaParam) {
                        /*
                         *  Mixed HTTP Parameter Types: Query, Path, Form, Matrix, Cookie, Header due to Jax RS might be passed in as either String
                         *  or DataSource (eg: plain, multi-part etc)
                         *
                         */
                        TeaParam teaParam = (TeaParam) annotation;
                        String param = teaParam.name();
                        Object objectValue = argMap.get(param); //could be String or DataSource

                        // String values, such as query, path or form parameters, are converted by
                        // kind: enums through getEnumElementObject, everything else through
                        // getObjectFromParam.
                        if (objectValue instanceof String) {
                            String paramValue = (String) objectValue;

                                if (TeaAgentUtil.getTypeFromClass(parameterTypes[i], false) == AgentParamType.ENUM) {
                                    arguments[i] = TeaAgentUtil.getEnumElementObject(parameterTypes[i], paramValue, objectMapper);
                                } else {
                                    arguments[i] = TeaAgentUtil.getObjectFromParam(getObjectMapper(), param, parameterTypes[i], paramValue);

                                }

                        } else if (objectValue instanceof Boolean && (parameterTypes[i] == boolean.class || parameterTypes[i] == Boolean.class)) {
                                //could be Boolean Type (Json body)
                                arguments[i] = objectValue;

                        } else if (objectValue instanceof Number) {

                            // A JSON number is converted through its string form, for example 3
                            // for a long parameter becomes "3" and is then parsed. A number given
                            // for a non-numeric parameter leaves the argument null, because no
                            // later branch runs.
                            if (parameterTypes[i] == float.class || parameterTypes[i] == Float.class || parameterTypes[i] == byte.class || parameterTypes[i] == Byte.class
                                        || parameterTypes[i] == short.class || parameterTypes[i] == Short.class || parameterTypes[i] == double.class || parameterTypes[i] == Double.class
                                        || parameterTypes[i] == int.class || parameterTypes[i] == Integer.class || parameterTypes[i] == long.class || parameterTypes[i] == Long.class) {
                                //could be number  (Json body)
                                String paramValue = objectValue.toString();
                                arguments[i] = TeaAgentUtil.getObjectFromParam(getObjectMapper(), param, parameterTypes[i], paramValue);

                            }

                        } else if (objectValue instanceof java.util.Collection && parameterTypes[i] instanceof ParameterizedType
                                    && ((ParameterizedType) parameterTypes[i]).getRawType() instanceof Class && Collection.class.isAssignableFrom((Class<?>) ((ParameterizedType) parameterTypes[i]).getRawType())) {
                            @SuppressWarnings("unchecked")
                            Class<? extends Collection<?>> rawType = (Class<? extends Collection<?>>)((ParameterizedType) parameterTypes[i]).getRawType();
                            arguments[i] = getObjectMapper().convertValue(objectValue, getObjectMapper().getTypeFactory().constructCollectionType(rawType,
                                    (Class<?>) ((ParameterizedType) parameterTypes[i]).getActualTypeArguments()[0]));
                        } else if (objectValue instanceof DataSource) {
                            // DataSource values, such as plain or multi-part bodies, are passed
                            // through unchanged.
                            arguments[i] = objectValue;
                        } else if (TeaAgentUtil.getTypeFromClass(parameterTypes[i], false) == AgentParamType.OBJECT || TeaAgentUtil.getTypeFromClass(parameterTypes[i], false) == AgentParamType.CREDENTIALS
                                    || TeaAgentUtil.getTypeFromClass(parameterTypes[i], false) == AgentParamType.ENUM) {
                            Class<?> cls = null;
                            // get the class from the parameterized type
                            if (parameterTypes[i] instanceof ParameterizedType) {
                                Type type = ((ParameterizedType) parameterTypes[i]).getRawType();
                                if (type instanceof Class) {
                                    cls = (Class<?>) type;
                                }
                            } else if (parameterTypes[i] instanceof Class) {
                                    cls = (Class<?>) parameterTypes[i];
                            }
                            if (cls != null) {
                                Object oVal = null;
                                if (objectValue == null)  {
                                    // A missing value is read from the whole message body. A body
                                    // that cannot be read as the parameter class rejects the
                                    // request.
                                    TeaRequestMessage msg = (TeaRequestMessage) argMap.get(MESSAGE_BODY);
                                    // Without a stored message, as on the HTTP path, the argument
                                    // stays null.
                                    if (msg != null) {
                                        try {
                                            oVal = msg.getBody(this.objectMapper, cls);
                                        } catch (Exception e) {
                                            throw new IllegalArgumentException(e.getMessage(), e);
                                        }
                                    }
                                } else {
                                    
                                    try {
                                        // Jackson converts the already-parsed value, for example a
                                        // LinkedHashMap read from JSON, into the parameter class.
                                        oVal = getObjectMapper().convertValue(objectValue, cls);
                                    } catch (IllegalArgumentException e) {
                                        // Text from the last "at" onward is cut off, for example
                                        // "Cannot deserialize value ... at [Source ...]" keeps
                                        // only the part before "at". When "at" is absent or sits
                                        // at position 0, the whole message is kept.
                                        if (e.getCause() instanceof InvalidFormatException) {
                                            // invalid value specified; strip the location part of the message
                                            String errMsg = e.getCause().getMessage();
                                            int index = errMsg.lastIndexOf("at");
                                            if (index > 0) {
                                                errMsg = errMsg.substring(0, index);
                                            }
                                            TeaAgentUtil.throwRuntimeException(errMsg);
                                        } else {
                                            // Conversion errors without an InvalidFormatException
                                            // cause are rethrown unchanged.
                                            throw e;
                                        }
                                    }
                                }
                                
                                arguments[i] = oVal;
                            } else {
                                // cls stays null when the parameter type is neither a class nor a
                                // parameterized type with a class raw type; the value is then
                                // passed on unconverted.
                                arguments[i] = objectValue;
                            }
                        } else if (TeaAgentUtil.getTypeFromClass(parameterTypes[i], false) == AgentParamType.REFERENCE) {
                            // Reference parameters accept only null or an AgentObjectIdentifier
                            // array; any other value rejects the request.
                            if (objectValue == null) {
                                arguments[i] = objectValue;
                            } else if (objectValue instanceof AgentObjectIdentifier[]) {
                                arguments[i] = objectValue;
                            } else {
                                throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.UNEXPECTED_REFERENCE_PARAM_TYPE));
                            }
                        } else {
                            // Values reaching this point are of a kind no branch above handles, so
                            // any non-null value is rejected; a null value falls back to the
                            // annotation's default.
                            if (objectValue != null) {
                                throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.UNEXPECTED_PARAM_TYPE));
                            }
                            // "AGENT_DEFAULT_VALUE" marks that no default was declared; in that
                            // case getObjectFromParam receives null.
                            if (!((TeaParam) annotation).defaultValue().equals("AGENT_DEFAULT_VALUE")) {
                                arguments[i] = TeaAgentUtil.getObjectFromParam(getObjectMapper(), param, parameterTypes[i], ((TeaParam) annotation).defaultValue());
                            } else {
                                arguments[i] = TeaAgentUtil.getObjectFromParam(getObjectMapper(), param, parameterTypes[i], null);
                            }
                        }
                        if (TeaAgentUtil.logger.isTraceEnabled()) {
                            TeaAgentUtil.logger.trace(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.ARG_HAS_TEAPARAM_ANNOTATION, parameterTypes[i], param, arguments[i]));
                        }
                    }
                }
            }
        }
        return arguments;
    }
    
    /**
     * @return the objectMapper
     */
    public ObjectMapper getObjectMapper() {
        return this.objectMapper;
    }
    
    /**
     * Gives Jackson the root type Collection<AgentObjectIdentifier>, so each element of a
     * reference list is written as an identifier.
     */
    protected static final TypeReference<?> TYPEREF_AGENT_OBJECTIDENTIFIER = new TypeReference<Collection<AgentObjectIdentifier>>(){};

	/**
	 * Prepares the shared map for getArguments and then replies on the same socket. Object and
	 * credential parameters are read from the message body. Other parameters keep the value the
	 * request's query gave them, else receive their default, or null.
	 */
	@Override
	public void onRequest(TeaWebSocket webSocket, TeaRequestMessage message, Map<String, Object> parameters) {
		String result = null;
		try {
            Method method = getMethod();
            // Raw parameter classes are used here, unlike getArguments, so the type checks see
            // List rather than List<Foo>.
            Class<?>[] parameterTypes = method.getParameterTypes();
            Annotation[][] annotations = method.getParameterAnnotations();
            // WARNING: if you use method.getParameterAnnotations(), then annotations are
            // NOT looked up from superclasses by Java

            // go through parameters, assign arguments:
            for (int i = 0; i < parameterTypes.length; i++) {
                // if we have annotations, handle them:
                Annotation[] paramAnnotations = annotations[i];
                // step 1: process param annotations:
                for (Annotation annotation : paramAnnotations) {
                    if (annotation instanceof TeaParam) {
                        String param = ((TeaParam) annotation).name();
                        Object paramValue = null;
                        // Each object or credential parameter is read from the whole message body;
                        // two such parameters would both receive a conversion of the same body.
                        if (TeaAgentUtil.getTypeFromClass(parameterTypes[i], false) == AgentParamType.OBJECT || TeaAgentUtil.getTypeFromClass(parameterTypes[i], false) == AgentParamType.CREDENTIALS) {
                        	// where the JSON parameter real type as endpoint method's parameter type;
                        	// when parameterTypes[i] is object, the actual JSON object will be transformed into a LinkedHashMap
                        	paramValue = message.getBody(objectMapper, parameterTypes[i]);
                        } else {
                            // Other parameters keep whatever value the incoming parameter map
                            // already holds under their name.
                            paramValue = parameters.get(param);
                        }
                        // The default arrives as the annotation's string, which getArguments later
                        // converts through its String branch.
                        if ((paramValue == null) && !((TeaParam) annotation).defaultValue().equals("AGENT_DEFAULT_VALUE")) {
                            paramValue = ((TeaParam) annotation).defaultValue();
                        }
                        // Writing back overwrites the original entry, so getArguments sees the
                        // parsed body object and converts it again into the parameter class.
                        parameters.put(param, paramValue);
                    }
                }
            }
            // The body and socket must be in the map before invocation, because getArguments reads
            // both from these keys.
            parameters.put(MESSAGE_BODY, message);
            parameters.put(WEB_SOCKET, webSocket);
            // The result is invoked and serialized without pretty printing.
            result = getJsonResult(parameters, false);
		} catch(Exception e) {
			// Any failure, including one thrown by the target method, escapes as an unchecked
			// exception, and no reply is sent.
			throw new RuntimeException(e);
		}
		try {
			// The reply carries status 200 and a JSON content type, and is matched to the request
			// through sendResponse.
			TeaResponseMessage response = new TeaResponseMessage();
			response.setHeaders(new TeaResponseMessage.TeaResponseHeaders());
			response.getHeaders().setStatusCode(HttpServletResponse.SC_OK);
			response.getHeaders().setContentType("application/json");
			// The JSON text is encoded as UTF-8.
			response.setBody(result.getBytes(StandardCharsets.UTF_8));
			webSocket.sendResponse(message, response);
		} catch(Exception e) {
			// Failures while building or sending the reply are reported with their own localized
			// message.
			throw new RuntimeException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.FAILED_TO_SEND_REPLY_TO_MESSAGE), e);
		}
	}
	
	/**
	 * Returns the JSON string, or for a task whose result is a DataSource a map holding the task
	 * JSON and the raw DataSource. After a failure it returns null, having passed the exception
	 * and the response to ExceptionHandlingUtil.processExceptions.
	 */
	public Object getResult(Map<String, Object> argMap, boolean pretty, HttpServletResponse response) throws JsonMappingException, IOException {
    	try {
    		Object result = this.invoke(argMap);  // result is object but the underlying type is actually Collection, Collection<AgentObjectIdentifier>, AgentObjectIdentifier[] or just a plain 'ol object
    		// Only a TaskExecutionResponse carrying a DataSource is split; any other task is
    		// serialized whole, result included.
    		if (result instanceof TaskExecutionResponse) {
    		    TaskExecutionResponse ter = (TaskExecutionResponse) result;
    		    Object terResult = ter.getResult();
    		    // create task from TaskExecutionResponse
    		    if (terResult instanceof DataSource) {
    		        Map<String, Object> resultMap = new HashMap<String, Object>();
    		        // NOTE: we don't put the task's result into json since data may get large
                    ter.setResult(null);
    		        // The task object is changed in place, so its result is already null when it
    		        // is serialized.
    		        String taskJson = convertToJson(argMap, pretty, response, ter);
    		        resultMap.put(RequestTarget.RESULT_TASK_KEY, taskJson);
    		        resultMap.put(RequestTarget.RESULT_DATA_SOURCE_KEY, terResult);
    		        return resultMap;
    		    } else {
    		        return convertToJson(argMap, pretty, response, result);
    		    }
    		} else {
    		    return convertToJson(argMap, pretty, response, result);
    		}
            
		} catch (InvocationTargetException e) {
            // Logging happens at error level but only when trace is enabled.
            if (TeaAgentUtil.logger.isTraceEnabled()) {
                TeaAgentUtil.logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.EXCEPTION_INVOKING_METHOD, this.getMethod()), e);
            }
		    ExceptionHandlingUtil.processExceptions(response, this, e.getCause(), this.objectMapper);
    	} catch (Throwable e) {
            if (TeaAgentUtil.logger.isTraceEnabled()) {
                TeaAgentUtil.logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.EXCEPTION_INVOKING_METHOD, this.getMethod()), e);
            }
    		ExceptionHandlingUtil.processExceptions(response, this, e, this.objectMapper);
    	}

		return null;
	} 
    
    /**
     * @param argMap map of arguments
     * @param pretty if we want pretty or not
     * @return JSON String
     * @throws IllegalAccessException 
     * @throws IllegalArgumentException 
     * @throws InvocationTargetException 
     */
    public String getJsonResult(Map<String, Object> argMap, boolean pretty) 
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        // Exceptions from invocation propagate unchanged to the caller.
        Object result = this.invoke(argMap); // could be Collection, Collection<AgentObjectIdentifier>, AgentObjectIdentifier[] or just a plain 'ol object
        try {
            // Both writers come from the shared mapper; pretty only adds the default indenting
            // printer.
            ObjectWriter writer = pretty ? getObjectMapper().writer().withDefaultPrettyPrinter() : getObjectMapper().writer();
            if (returnReferences) {
                return writer.withType(TYPEREF_AGENT_OBJECTIDENTIFIER).writeValueAsString(result);
            } else {
                return writer.writeValueAsString(result);
            }
        } catch (JsonProcessingException e) {
            // Serialization failures are wrapped in InvocationTargetException so callers handle
            // only the reflective exceptions.
            throw new InvocationTargetException(e);
        }
    }
    
	/**
	 * Serializes an already computed result the same way getJsonResult does; Jackson errors
	 * propagate to the caller.
	 */
	public String convertToJson(Map<String, Object> argMap,boolean pretty,HttpServletResponse response,Object result) throws JsonMappingException, IOException {
                ObjectWriter writer = pretty ? getObjectMapper().writer().withDefaultPrettyPrinter() : getObjectMapper().writer();
                if (returnReferences) {
                    return writer.withType(TYPEREF_AGENT_OBJECTIDENTIFIER).writeValueAsString(result);
                } else {
                    return writer.writeValueAsString(result);
                }
	}
}
