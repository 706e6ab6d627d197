/*
 * Turns annotated agent classes and object-provider instances into registered object types,
 * operations and request routes, and converts raw request strings into Java values. The entry
 * points are scanForTeaAnnotations and scanObjectProviderForTeaAnnotations. Each first creates
 * AgentObjectType entries in the shared AgentExtenderDetails, then walks the methods to build
 * AgentOperation descriptions, RequestTarget wrappers and RequestDispatcherEntry routes, which are
 * stored under the object type's name. Per-type metadata goes into agentObjectTypeMetadataMap.
 * Object types must exist before methods that name them are scanned, because lookups match names
 * against extInfo.getObjectTypes(). Most validation failures go through throwRuntimeException,
 * which logs and then throws, so registration stops at the first bad declaration.
 */
package com.tibco.tea.agent.internal;

import com.fasterxml.classmate.ResolvedType;
import com.fasterxml.classmate.TypeResolver;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.module.jsonSchema.JsonSchema;
import com.fasterxml.jackson.module.jsonSchema.factories.SchemaFactoryWrapper;
import com.tibco.tea.agent.annotations.Customizations;
import com.tibco.tea.agent.annotations.Customize;
import com.tibco.tea.agent.annotations.KeyParam;
import com.tibco.tea.agent.annotations.TeaGetConfig;
import com.tibco.tea.agent.annotations.TeaGetInfo;
import com.tibco.tea.agent.annotations.TeaGetMembers;
import com.tibco.tea.agent.annotations.TeaGetStatus;
import com.tibco.tea.agent.annotations.TeaObjectType;
import com.tibco.tea.agent.annotations.TeaObjectTypes;
import com.tibco.tea.agent.annotations.TeaOperation;
import com.tibco.tea.agent.annotations.TeaParam;
import com.tibco.tea.agent.annotations.TeaPermission;
import com.tibco.tea.agent.annotations.TeaPermissions;
import com.tibco.tea.agent.annotations.TeaPrivilege;
import com.tibco.tea.agent.annotations.TeaRequires;
import com.tibco.tea.agent.annotations.TeaRole;
import com.tibco.tea.agent.annotations.TeaRoles;
import com.tibco.tea.agent.annotations.TeaView;
import com.tibco.tea.agent.annotations.TeaViews;
import com.tibco.tea.agent.api.BaseTeaObject;
import com.tibco.tea.agent.api.MethodType;
import com.tibco.tea.agent.api.SettableFuture;
import com.tibco.tea.agent.api.SingletonTeaObject;
import com.tibco.tea.agent.api.TeaConcept;
import com.tibco.tea.agent.api.TeaConnectionObject;
import com.tibco.tea.agent.api.TeaObject;
import com.tibco.tea.agent.api.TeaObjectHardLink;
import com.tibco.tea.agent.api.TeaObjectProvider;
import com.tibco.tea.agent.api.TeaObjectSoftLink;
import com.tibco.tea.agent.api.TopLevelTeaObject;
import com.tibco.tea.agent.api.WithConfig;
import com.tibco.tea.agent.api.WithDocumentation;
import com.tibco.tea.agent.api.WithMembers;
import com.tibco.tea.agent.api.WithSharedOwnership;
import com.tibco.tea.agent.api.WithStatus;
import com.tibco.tea.agent.internal.task.TaskManager;
import com.tibco.tea.agent.internal.types.AgentExtenderDetails;
import com.tibco.tea.agent.internal.types.AgentObjectReference;
import com.tibco.tea.agent.internal.types.AgentObjectType;
import com.tibco.tea.agent.internal.types.AgentOperation;
import com.tibco.tea.agent.internal.types.AgentParam;
import com.tibco.tea.agent.internal.types.AgentParamType;
import com.tibco.tea.agent.internal.types.AgentPermission;
import com.tibco.tea.agent.internal.types.AgentPrivilege;
import com.tibco.tea.agent.internal.types.AgentReturnType;
import com.tibco.tea.agent.internal.types.AgentRole;
import com.tibco.tea.agent.internal.types.AgentView;
import com.tibco.tea.agent.internal.types.ClientType;
import com.tibco.tea.agent.messages.LibraryLifecycleMessages;
import com.tibco.tea.agent.messages.LibraryServiceMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;
import com.tibco.tea.agent.support.TeaIllegalArgumentException;
import com.tibco.tea.agent.types.AgentObjectHardLink;
import com.tibco.tea.agent.types.AgentObjectIdentifier;
import com.tibco.tea.agent.types.AgentObjectInfo;
import com.tibco.tea.agent.types.AgentObjectSoftLink;
import com.tibco.tea.agent.types.AgentObjectStatus;
import com.tibco.tea.agent.types.SpecialTypes;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.PasswordAuthentication;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import javax.activation.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static helpers. Its static state is limited to the two default-name constants, the
 * compiled JSON pattern and the shared logger, so calls share nothing beyond the maps and details
 * objects that callers pass in.
 */
public class TeaAgentUtil {
	
	private static final String DEFAULT_AGENT_ID_PARAM_NAME = "agentId";
	private static final String DEFAULT_AGENT_ID_PARAM_DESC = "Identifier for the agent";    
	
	/**
	 * Builds a type from a TeaObjectProvider, taking its concept and description from the provider
	 * itself. A provider without a type name is logged and rejected with a RuntimeException before
	 * any type is registered. Providers get no special types.
	 */
	private static AgentObjectType createAgentObjectType(AgentExtenderDetails extInfo, TeaObjectProvider<TeaObject> provider, boolean sharedOwnership, String customization, String developerNotes, String parentObjectType, boolean showInstancesInUI) {
    	if(provider.getTypeName() == null) {
    		logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.TYPENAME_NOT_SET_FOR_TEAOBJECTPROVIDER, new Object[] {provider.getClass().getName()}));
        	throw new RuntimeException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.TYPENAME_NOT_SET_FOR_TEAOBJECTPROVIDER, new Object[] {provider.getClass().getName()}));        		
    	}
    	return createAgentObjectType(extInfo, provider.getTypeName(), provider.getConcept(), provider.getTypeDescription(), developerNotes, sharedOwnership, customization, Collections.<String>emptyList(), parentObjectType, showInstancesInUI);
    }

	/**
	 * Builds a type for a top-level object. The concept is forced to TOP_LEVEL whatever the object
	 * reports, and special types come from getSpecialTypes, so a connection object is tagged
	 * CONNECTION.
	 */
	private static AgentObjectType createAgentObjectType(AgentExtenderDetails extInfo, TopLevelTeaObject top, boolean sharedOwnership, String customization, String developerNotes, String parentObjectType, boolean showInstancesInUI) {
    	if(top.getTypeName() == null) {
    		logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.TYPENAME_NOT_SET_FOR_TOPLEVELTEAOBJECT, new Object[] {top.getClass().getName()}));
        	throw new RuntimeException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.TYPENAME_NOT_SET_FOR_TOPLEVELTEAOBJECT, new Object[] {top.getClass().getName()}));    		
    	}
		return createAgentObjectType(extInfo, top.getTypeName(), TeaConcept.TOP_LEVEL, top.getTypeDescription(), developerNotes, sharedOwnership, customization, getSpecialTypes(top), parentObjectType, showInstancesInUI);
	}

	private static AgentObjectType createAgentObjectType(AgentExtenderDetails extInfo, TeaObjectType tot, String customization) {
    	if(tot.name() == null) {
    		logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.NAME_NOT_SET_FOR_TEAOBJECTTYPE, new Object[] {tot.getClass().getName()}));
        	throw new RuntimeException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.NAME_NOT_SET_FOR_TEAOBJECTTYPE, new Object[] {tot.getClass().getName()}));    		
    	}
    	return createAgentObjectType(extInfo, tot.name(), tot.concept(), tot.description(), tot.developerNotes(), tot.sharedOwnership(), customization, Collections.<String>emptyList(), tot.parentObjectType(), tot.showInstancesInUI());
	}

	/**
	 * Builds a type for a singleton, using its own concept, description and special types. Like
	 * the other overloads, it ends in the central createAgentObjectType, which registers the
	 * result in extInfo.
	 */
	private static AgentObjectType createAgentObjectType(AgentExtenderDetails extInfo, SingletonTeaObject singleton, boolean sharedOwnership, String customization, String developerNotes, String parentObjectType, boolean showInstancesInUI) {
		return createAgentObjectType(extInfo, singleton.getTypeName(), singleton.getConcept(), singleton.getTypeDescription(), developerNotes, sharedOwnership, customization, getSpecialTypes(singleton), parentObjectType, showInstancesInUI);
	}
	
	/**
	 * Enforces two naming rules for object types: the name contains no space, and it is not
	 * already registered in extInfo. The duplicate test uses case-sensitive equals over every
	 * registered type, so "Server" and "server" can coexist, unlike operation names.
	 */
	private static void verifyObjectTypeName(AgentExtenderDetails extInfo, String name) {
		if (name.contains(" ")){
			throwRuntimeException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.NO_SPACE_IN_OBJECTTYPE_NAME, new Object[] {name}));
		}
		for(AgentObjectType aot : extInfo.getObjectTypes()){
			if(aot.getName().equals(name)){
				String errorMessage = MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.ANOTHER_AGENTOBJECTYPE_FOUND_REGISTERED, new Object[] {name});
				throwRuntimeException(errorMessage);
			}
		}
	}

	/**
	 * Multimap insert keyed by object type name, with the list created on first use. Entries are
	 * only appended, never replaced, so registering the same template twice leaves two entries in
	 * the list.
	 */
	static void storeRequestDispatcherEntry(Map<String, List<RequestDispatcherEntry>> requestDispatcherEntries, String name, RequestDispatcherEntry requestDispatcherEntry) {
		List<RequestDispatcherEntry> requestDispatcherEntryList = requestDispatcherEntries.get(name);
		if(requestDispatcherEntryList == null) {
			requestDispatcherEntryList = new ArrayList<RequestDispatcherEntry>();
			requestDispatcherEntries.put(name, requestDispatcherEntryList);
		}
		requestDispatcherEntryList.add(requestDispatcherEntry);	}

	static AgentOperation createTeaOperation(Method method, AgentObjectType agentObjectType, String name, String desc, String developerNotes, MethodType methodType, String uriTemplate, String customization, boolean internal, ClientType[] hideFromClients, boolean isTeaObjectProvider, ObjectMapper objectMapper, boolean isCoreAgentObjectType) {
		AgentOperation teaOperation = new AgentOperation();
		teaOperation.setName(name);
		teaOperation.setDescription(desc);
		teaOperation.setDeveloperNotes(developerNotes);
		teaOperation.setHttpMethod(methodType.name());
		teaOperation.setUriTemplate(uriTemplate);
        teaOperation.setInternal(internal);
        teaOperation.getHideFromClients().addAll(Arrays.asList(hideFromClients));

		// An operation counts as asynchronous when it returns a SettableFuture.
		if(SettableFuture.class.isAssignableFrom(method.getReturnType())) {
			teaOperation.setAsync(true);
		} else {
			teaOperation.setAsync(false);
		}
		
		// Customization is parsed only when non-empty. A null or "" value leaves the operation
		// with no customization object rather than an empty map.
		if(customization != null && customization.length() > 0) {
			teaOperation.setCustomization(convertPropertiesStringToJsonObject(customization));
	    }
		
		Class<?> returnType = method.getReturnType(); 
		if(!returnType.equals(void.class)) {
			// The return type must be serializable by the caller's mapper before a schema is
			// generated. A void method skips this block and gets no return value kind at all.
			if(!objectMapper.canSerialize(returnType)) {
				throwRuntimeException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.OPERATION_RETURN_TYPE_NOT_SERIALIZABLE, new Object[] {returnType.getName(), name}));
			}
			AgentReturnType agentReturnType = getReturnTypeFromClass(returnType);
			
			// Core agent object types always get an empty schema. Others get a generated schema
			// only for OBJECT, REFERENCE and ENUM returns, so STRING, NUMBER, BOOLEAN and FILE
			// returns carry none.
			if (isCoreAgentObjectType){
				teaOperation.setReturnSchema("");
			}
			else if(agentReturnType.equals(AgentReturnType.OBJECT)
					 || agentReturnType.equals(AgentReturnType.REFERENCE)
					 || agentReturnType.equals(AgentReturnType.ENUM)){
				//check if java type is Collection or Map
				if(Map.class.isAssignableFrom(returnType) || Collection.class.isAssignableFrom(returnType)){
					// For collections and maps the generic return type is used so element types
					// survive. For example, List<Item> yields a schema describing an array of
					// Item, where the raw List class would lose the element type.
					teaOperation.setReturnSchema(generateJsonSchema(method.getGenericReturnType()));
				}
				else{
					teaOperation.setReturnSchema(generateJsonSchema(returnType));
				}
			}

			teaOperation.setReturnValue(agentReturnType);
		}
		
		Class<?>[] parameterTypes = method.getParameterTypes();
		Type[] genericParamTypes = method.getGenericParameterTypes();
		Annotation[][] parameterAnnotations = method.getParameterAnnotations();
		// Provider operations always get a required KEY parameter named "key" ahead of the
		// method's own parameters. This matches scanForTeaOperation, which treats every provider
		// operation as keyed and puts {key:.*} in its URI.
		if(isTeaObjectProvider) {
			AgentParam teaParam = new AgentParam();
			teaParam.setName("key");
			teaParam.setDescription("Key");
			AgentParamType paramType = AgentParamType.KEY;
			teaParam.setType(paramType);
			teaParam.setOptional(false);
			teaParam.setDeveloperNotes("");
			teaOperation.getParameters().add(teaParam);
		}
		
		// Collects the @TeaParam names seen in this method so that duplicates are rejected.
		// @KeyParam names are not added here, so a key parameter and a TeaParam can share a name
		// without tripping this check.
		List<String> teaParamNamesProcessed = new ArrayList<String>();
		
		for(int i = 0; i < parameterTypes.length; i++) { 
			boolean isKey = false;
			boolean hasObject = false;
			Annotation[] annotations = parameterAnnotations[i];
			Class<?> parameterType = parameterTypes[i];
			Type genericParamType = genericParamTypes[i];
			Annotation annotationProcessed = null;
			
			// The check runs for every parameter, annotated or not, so an unserializable
			// unannotated parameter still blocks registration of the whole operation.
			if(!objectMapper.canSerialize(parameterType)) {
				throwRuntimeException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.OPERATION_PARAM_TYPE_NOT_SERIALIZABLE, new Object[] {parameterType.getName(), name}));
			}

			// annotationProcessed allows at most one of @KeyParam and @TeaParam per parameter.
			// Other annotations such as @Customize do not count toward that limit.
			for(Annotation annotation : annotations) {
				if(annotation instanceof KeyParam) {
					if(annotationProcessed != null) {
						throwRuntimeException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.KEYPARAM_NOT_SUPPORTED_FOR_SAME_OPERATION_PARAM, new Object[] {annotationProcessed.getClass().getName(), name}));
						return null;
					}
					annotationProcessed = annotation;
					
					isKey = true;
					AgentParam teaParam = new AgentParam();
					teaParam.setName(((KeyParam)annotation).value());
					teaParam.setDescription("Key");
					// With isKey true, getTypeFromClass returns KEY whatever the Java type is. The
					// schema step that follows therefore only ever writes the empty schema used
					// for core types, because KEY is not one of the kinds that get a schema.
					AgentParamType paramType = getTypeFromClass(parameterType, isKey);
					verifyTeaParamName(agentObjectType, name, teaParam.getName());
					validateObjectTypeParam(name, false, paramType);
					
					//check if java type is Collection or Map
					if(Map.class.isAssignableFrom(parameterType) || Collection.class.isAssignableFrom(parameterType)){
						setParamSchema(paramType, genericParamType, teaParam, isCoreAgentObjectType);
					}
					else{
						setParamSchema(paramType, parameterType, teaParam, isCoreAgentObjectType);
					}
					
					teaParam.setType(paramType);
					teaParam.setOptional(false);
					teaParam.setMultiValued(false);
					teaParam.setDeveloperNotes("");
					teaOperation.getParameters().add(teaParam);
					
				} else if(annotation instanceof TeaParam) {
					if(annotationProcessed != null) {
						throwRuntimeException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.TEAPARAM_NOT_SUPPORTED_FOR_SAME_OPERATION_PARAM, new Object[] {annotationProcessed.getClass().getName(), name}));
						return null;
					}
					annotationProcessed = annotation;
					
					AgentParam teaParam = new AgentParam();
					String teaParamName = ((TeaParam) annotation).name();
					String teaParamDevNotes = ((TeaParam) annotation).developerNotes();
					if(teaParamNamesProcessed.contains(teaParamName)) {
						throwRuntimeException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.TEAPARAM_NAME_NOT_UNIQUE, new Object[] {teaParamName}));
						return null;
					} 
					verifyTeaParamName(agentObjectType, name, teaParamName);
					teaParamNamesProcessed.add(teaParamName);
					
					teaParam.setName(teaParamName);
					teaParam.setDeveloperNotes(teaParamDevNotes);
					teaParam.setDescription(((TeaParam) annotation).description());
					teaParam.setAlias(((TeaParam) annotation).alias());
					teaParam.setUsage(((TeaParam) annotation).usage());
					AgentParamType paramType;
					// Array parameters are described by their component type and flagged
					// multi-valued. For example, Color[] where Color is an enum becomes an ENUM
					// parameter listing Color's constant names, with multiValued true.
					if(parameterType.isArray()) {
						paramType = getTypeFromClass(parameterType.getComponentType(), isKey);
						validateObjectTypeParam(name, false, paramType);
						//check if java type is Collection or Map
						if(Map.class.isAssignableFrom(parameterType) || Collection.class.isAssignableFrom(parameterType)){
							setParamSchema(paramType, genericParamType, teaParam, isCoreAgentObjectType);
						}
						else{
							setParamSchema(paramType, parameterType, teaParam, isCoreAgentObjectType);
						}
						teaParam.setType(paramType);
						teaParam.setMultiValued(true);
						if(paramType == AgentParamType.ENUM) {
							teaParam.getEnumElements().addAll(getEnumElements(parameterType.getComponentType()));
						}
					} else {
						// Non-array parameters map directly. ENUM types list their constant names
						// so clients can offer the allowed values.
						paramType = getTypeFromClass(parameterType, isKey);
						validateObjectTypeParam(name, false, paramType);
						//check if java type is Collection or Map
						if(Map.class.isAssignableFrom(parameterType) || Collection.class.isAssignableFrom(parameterType)){
							setParamSchema(paramType, genericParamType, teaParam, isCoreAgentObjectType);
						}
						else{
							setParamSchema(paramType, parameterType, teaParam, isCoreAgentObjectType);
						}
						teaParam.setType(paramType);
						teaParam.setMultiValued(false);	
						if(paramType == AgentParamType.ENUM) {
							teaParam.getEnumElements().addAll(getEnumElements(parameterType));
						}						
					}
					
					// "AGENT_DEFAULT_VALUE" means no default was given, which makes the parameter
					// required. Any other default makes it optional. ENUM defaults are only
					// checked to be valid constant names, and OBJECT defaults are only checked to
					// parse. NUMBER and BOOLEAN defaults are parsed and re-serialized, so an int
					// default "007" is stored as "7" and a boolean default "" becomes "true". All
					// other kinds store the raw text.
					String defaultValue = ((TeaParam) annotation).defaultValue();
					if(defaultValue != null && !defaultValue.equals("AGENT_DEFAULT_VALUE")) {
						if (paramType == AgentParamType.ENUM){
							getEnumElementObject(parameterType, defaultValue, objectMapper);
						}
						else{
							try {
								if(paramType == AgentParamType.NUMBER || paramType == AgentParamType.BOOLEAN) {
									defaultValue = objectMapper.writer().writeValueAsString(getObjectFromParam(objectMapper, teaParam.getName(), parameterType, defaultValue));
								} else if(paramType == AgentParamType.OBJECT) {
									getObjectFromParam(objectMapper, teaParam.getName(), parameterType, defaultValue);
								}
							} catch (JsonParseException e) {
								throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.UNABLE_TO_READ_JSON_VALUE), e);
							} catch (JsonMappingException e) {
								throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.UNABLE_TO_READ_JSON_VALUE), e);
							}
							catch (IOException e) {
								throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.UNABLE_TO_READ_JSON_VALUE), e);
							}
						}
						
						teaParam.setOptional(true);
						teaParam.setDefault(defaultValue);
					}
					else {
						teaParam.setOptional(false);
					}
					
					// Only the first @Customize on this parameter is considered. An empty value
					// stops the search without setting any customization.
					for(Annotation a : annotations) {
						if(a instanceof Customize) {
							String customizationValue = ((Customize) a).value();
							if(customizationValue.length() > 0) {
								teaParam.setCustomization(convertPropertiesStringToJsonObject(customizationValue));
							}
							break;
						}
					}
					
					teaOperation.getParameters().add(teaParam);
				}
			}
		}
		
		// The agent-id parameter is always optional and single-valued, and its alias equals its
		// name. Every operation on a TOP_LEVEL type gets it even without the annotation, using the
		// default name "agentId".
		AgentIdentifier agentIdentifier = method.getAnnotation(AgentIdentifier.class);
        if(agentIdentifier != null || agentObjectType.getConcept().equals(TeaConcept.TOP_LEVEL.toString())) {
			String paramName = DEFAULT_AGENT_ID_PARAM_NAME;
			if(agentIdentifier != null && !agentIdentifier.name().equals("")) {
				paramName = agentIdentifier.name();
			}
			String paramDesc = DEFAULT_AGENT_ID_PARAM_DESC;
			if(agentIdentifier != null && !agentIdentifier.description().equals("")) {
				paramDesc = agentIdentifier.description();
			}
			AgentParam teaParam = new AgentParam();
        	teaParam.setName(paramName);
        	teaParam.setAlias(paramName);
        	teaParam.setDescription(paramDesc);
        	teaParam.setOptional(true);
        	teaParam.setType(AgentParamType.AGENT_ID);
        	teaParam.setMultiValued(false);
        	teaOperation.getParameters().add(teaParam);
        }

        // Values from @TeaRequires are copied verbatim into the operation's requirements list.
        TeaRequires requires = method.getAnnotation(TeaRequires.class);
        if(requires != null) {
            teaOperation.getRequires().addAll(Arrays.asList(requires.value()));
        }
		// The operation is attached to the type here, so callers must not add it again.
		// scanForTeaOperation calls verifyOperationName before this, so the duplicate check sees
		// only earlier operations.
		agentObjectType.getOperations().add(teaOperation);
		
		return teaOperation;
	}

	/**
	 * Same logic as the Type overload. Java picks one by the static type at the call site: a Class
	 * argument gives a raw-class schema, and a generic Type keeps type arguments.
	 */
	private static void setParamSchema(AgentParamType paramType,
			Class<?> parameterType, AgentParam teaParam, boolean isCoreAgentObjectType) {
		if (isCoreAgentObjectType){
			teaParam.setSchema("");
		}
		else if(paramType.equals(AgentParamType.OBJECT)
				 || paramType.equals(AgentParamType.REFERENCE)
				 || paramType.equals(AgentParamType.ENUM)){
			teaParam.setSchema(generateJsonSchema(parameterType));
		}
	}
	
	/**
	 * Used for Map and Collection parameters so that generated schemas keep their element types.
	 */
	private static void setParamSchema(AgentParamType paramType,
			Type parameterType, AgentParam teaParam, boolean isCoreAgentObjectType) {
		if (isCoreAgentObjectType){
			teaParam.setSchema("");
		}
		else if(paramType.equals(AgentParamType.OBJECT)
				 || paramType.equals(AgentParamType.REFERENCE)
				 || paramType.equals(AgentParamType.ENUM)){			
			teaParam.setSchema(generateJsonSchema(parameterType));
		}
	}

	private static void validateObjectTypeParam(String name, boolean hasObject,
			AgentParamType paramType) {
		if(paramType == AgentParamType.OBJECT) {
			if(hasObject) {
				String errorMsg = MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.OPERATION_CAN_HAVE_ONLY_ONE_OBJ_TYPE_ARG, new Object[] { name });
				throwRuntimeException(errorMsg);
			} else {
				hasObject = true;
			}
		}
	}

	/**
	 * Converts a raw request string into the Java type of an operation parameter. For numeric
	 * primitives and wrappers, null or exactly "null" yields zero of that type, so a wrapper
	 * parameter never receives null here. Otherwise valueOf parses the text, and a
	 * NumberFormatException becomes a TeaIllegalArgumentException keyed by the parameter name. For
	 * example, an int parameter with "12" gives 12, "abc" fails, and "NULL" also fails because the
	 * null test is case-sensitive.
	 */
	public static Object getObjectFromParam(ObjectMapper mapper, String param, Type parameterType, String paramValue) throws JsonParseException, JsonMappingException, IOException { 
		if(parameterType == Integer.class || parameterType == int.class) {
			if(paramValue == null || paramValue.equals("null")) {
				return 0;
			} else {
				try {
					return Integer.valueOf(paramValue);
				} catch (NumberFormatException nfe) {
					throw getIAEFromNFE(param, MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.ILLEGAL_INTEGER_PARAM_VALUE, new Object[] { paramValue }));
				}
			}
		} else if(parameterType == Float.class || parameterType == float.class) {
			if(paramValue == null || paramValue.equals("null")) {
				return (float)0.0;
			} else {
				try {
					return Float.valueOf(paramValue);
				} catch (NumberFormatException nfe) {
					throw getIAEFromNFE(param, MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.ILLEGAL_FLOAT_PARAM_VALUE, new Object[] { paramValue }));
				}
			}
		} else if(parameterType == Long.class || parameterType == long.class) {
			if(paramValue == null || paramValue.equals("null")) {
				return (long)0;
			} else {
				try {
					return Long.valueOf(paramValue);
				} catch (NumberFormatException nfe) {
					throw getIAEFromNFE(param, MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.ILLEGAL_LONG_PARAM_VALUE, new Object[] { paramValue }));
				}
			}
		} else if(parameterType == Double.class || parameterType == double.class) {
			if(paramValue == null || paramValue.equals("null")) {
				return 0.0;
			} else {
				try {
					return Double.valueOf(paramValue);
				} catch (NumberFormatException nfe) {
					throw getIAEFromNFE(param, MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.ILLEGAL_DOUBLE_PARAM_VALUE, new Object[] { paramValue }));
				}
			}
		} else if(parameterType == Byte.class || parameterType == byte.class) {
			if(paramValue == null || paramValue.equals("null")) {
				return (byte)0;
			} else {
				try {
					return Byte.valueOf(paramValue);
				} catch (NumberFormatException nfe) {
					throw getIAEFromNFE(param, MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.ILLEGAL_BYTE_PARAM_VALUE, new Object[] { paramValue }));
				}
			}
		} else if(parameterType == Short.class || parameterType == short.class) {
			if(paramValue == null || paramValue.equals("null")) {
				return (short)0;
			} else {
				try {
					return Short.valueOf(paramValue);
				} catch (NumberFormatException nfe) {
					throw getIAEFromNFE(param, MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.ILLEGAL_SHORT_PARAM_VALUE, new Object[] { paramValue }));
				}
			}
		} else if(parameterType == Boolean.class || parameterType == boolean.class) {
			return getBooleanFromParam(paramValue);
		} else if(parameterType == Character.class || parameterType == char.class) {
			// Characters accept "null" in any letter case as char 0. Any other value must be
			// exactly one character: "x" gives 'x', while "" and "ab" are rejected with the
			// char-specific exception.
			if(paramValue == null || paramValue.equalsIgnoreCase("null")) {
				return (char)0;
			} else {
				try {
					if(paramValue.length() != 1) {
						throw getIAEFromNFEForChar(param, paramValue + " is not a valid char");
					} else {	
						return paramValue.charAt(0);
					}
				} catch (NumberFormatException nfe) {
					throw getIAEFromNFEForChar(param, paramValue + " is not a valid char");
				}				
			}
		} else if(parameterType == String.class) {
			// Strings pass through unchanged, including null. A DataSource given null or "" also
			// becomes null instead of being parsed.
			return paramValue;
		} else if (parameterType == DataSource.class && (paramValue == null || paramValue.isEmpty())) {
		    return null;
		} 
		// Every remaining type is parsed as JSON, except that a null value yields null. A
		// non-empty DataSource value also reaches this point.
		if(paramValue == null) {
			return null;
		} else if (parameterType instanceof ParameterizedType && 
				((ParameterizedType) parameterType).getRawType() instanceof Class &&
				Collection.class.isAssignableFrom((Class)((ParameterizedType) parameterType).getRawType())){
			// For a parameterized Collection, the first type argument is cast to Class, so plain
			// class arguments are expected. For example, List<String> with ["a","b"] reads as a
			// two-element list of strings.
			return mapper.readValue(paramValue, mapper.getTypeFactory().constructCollectionType((Class)((ParameterizedType) parameterType).getRawType(), (Class)((ParameterizedType) parameterType).getActualTypeArguments()[0]));
		} else if (parameterType instanceof ParameterizedType && 
				((ParameterizedType) parameterType).getRawType() instanceof Class &&
				Map.class.isAssignableFrom((Class)((ParameterizedType) parameterType).getRawType())){
			// For a parameterized Map, type arguments 0 and 1 give the key and value classes. For
			// example, Map<String,Integer> with {"a":1} reads as one entry mapping a to 1.
			return mapper.readValue(paramValue, mapper.getTypeFactory().constructMapType((Class)((ParameterizedType) parameterType).getRawType(), (Class)((ParameterizedType) parameterType).getActualTypeArguments()[0], (Class)((ParameterizedType) parameterType).getActualTypeArguments()[1]));
		}
		// Any other type is read by Jackson into the plain class, so at this point parameterType
		// must be a Class object.
		return mapper.readValue(paramValue, (Class<?>)parameterType);
	}

	/**
	 * Wraps a numeric parse failure with a generic format-failure summary. The detail is also
	 * filed under the parameter name in the param-message map, so callers can report which field
	 * was wrong.
	 */
	private static TeaIllegalArgumentException getIAEFromNFE(String param,
			String details) {
		TeaIllegalArgumentException teaIllegalArgumentException = new TeaIllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.FORMAT_NUMBER_FAILED), details);
		teaIllegalArgumentException.getParamMessages().put(param,
				details);
		return teaIllegalArgumentException;
	}

	/**
	 * Same as getIAEFromNFE but with the illegal-character summary. It is used for both the length
	 * check and parse failures on char parameters.
	 */
	private static TeaIllegalArgumentException getIAEFromNFEForChar(
			String param, String details) {
		TeaIllegalArgumentException teaIllegalArgumentException = new TeaIllegalArgumentException(
				MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.ILLEGAL_CHARACTER_PARAMVALUE),
				details);
		teaIllegalArgumentException.getParamMessages().put(param, details);
		return teaIllegalArgumentException;
	}
	
	/**
	 * Null means the flag is absent and gives false. An empty string means the flag is present
	 * without a value and gives true. Any other text follows Boolean.valueOf, so only "true" in
	 * any letter case gives true, and "yes" gives false.
	 */
	public static boolean getBooleanFromParam(String paramValue) {
		if(paramValue == null) {
			return false;
		} else if(paramValue.equals("")) {
			return true;
		} else {
			return Boolean.valueOf(paramValue);
		}
	}
	
	/**
	 * Resolves which object types an annotated method applies to. A blank type means every
	 * class-level type, and it is an error if the class declared none. A non-blank type is matched
	 * by exact name against all registered types, which yields at most one because
	 * verifyObjectTypeName forbids duplicate names. An unmatched name throws. The returned set is
	 * new, so callers may iterate it freely.
	 */
	static Set<AgentObjectType> getTeaObjectType(Set<AgentObjectType> classLevelAgentObjectTypes, Method method, String type, AgentExtenderDetails extInfo) {
		Set<AgentObjectType> agentObjectTypes = new HashSet<AgentObjectType>();
		if(type.equals("")) {
			if(classLevelAgentObjectTypes.isEmpty()) {
				String errorMsg = MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.NO_AGENTOBJECTTYPES_DEFINED_FOR_METHOD, new Object[] { method.getName() });
				throwRuntimeException(errorMsg);
			} else {
				agentObjectTypes.addAll(classLevelAgentObjectTypes);
			}
		} else {
			List<AgentObjectType> objectTypes = extInfo.getObjectTypes();
			for(AgentObjectType tot : objectTypes) {
				if(tot.getName().equals(type)) {
					agentObjectTypes.add(tot);
				}
			}
			if(agentObjectTypes.isEmpty()) {
				String errorMsg = MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.NO_AGENTOBJECTTYPES_FOUND_WITH_NAME, new Object[] { type } );
				throwRuntimeException(errorMsg);
			}
		}
		
		return agentObjectTypes;
	}
	
	/**
	 * Lists enum constant names in declaration order by calling name() reflectively on each
	 * constant. A class that is not an enum has no constants and yields an empty list. Reflection
	 * failures are rethrown as a logged RuntimeException.
	 */
	private static <T> List<String> getEnumElements(Class<T> parameterType) {
		T[] elements = parameterType.getEnumConstants();
		List<String> enumElementNames = new ArrayList<String>();
		
		if(elements != null) {
			try {
				for(T element : elements) {
					Method method = element.getClass().getMethod("name");
					String name = (String) method.invoke(element);
					enumElementNames.add(name);
				}
			} catch (Exception e) {
				throwRuntimeException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.ENUM_PARSING_FAILED), e);
			}
		}
		return enumElementNames;
	}
	
	/**
	 * Maps input text to enum constants of parameterType, which must be a Class. For an array
	 * type, a bare name is wrapped as a JSON array, so "RED" becomes ["RED"], while text that
	 * already has brackets is parsed as is and any null element is rejected. For a single value,
	 * the lookup is by exact, case-sensitive name. An unknown name throws
	 * IllegalArgumentException, which the generic catch below turns into a logged
	 * RuntimeException.
	 */
	public static Object getEnumElementObject(Type parameterType, String enumElementNameInput, ObjectMapper objectMapper) {
		Class<?> parameterTypeClass = null;
		boolean isArray = ((Class<?>) parameterType).isArray();
		if(isArray) {
			parameterTypeClass = ((Class<?>) parameterType).getComponentType();
		} else {
			parameterTypeClass = ((Class<?>) parameterType);
		}
		Object[] elements = parameterTypeClass.getEnumConstants();
		// A non-enum class has no constants and is rejected before any lookup is attempted.
		if(elements == null){
			throwRuntimeException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.NOT_ENUM_CLASS, new Object[] { parameterType.getClass().getName() }));
		}
		
		Map<String, Object> enumElementMap = new  HashMap<String, Object>();
		Object result = null;
						
		try {
			for(Object element : elements) {
				Method method = element.getClass().getMethod("name");
				String name = (String) method.invoke(element);
				enumElementMap.put(name, element);
			}
			if(isArray) {
				String formattedInput = null;
				if(enumElementNameInput.startsWith("[") && enumElementNameInput.endsWith("]")) {
					formattedInput = enumElementNameInput;
				} else {
					formattedInput = "[\"" + enumElementNameInput + "\"]";
				}				
				Object[] values = (Object[]) objectMapper.readValue(formattedInput, ((Class<?>) parameterType));	
				for(Object obj : values) {
					if(obj == null) {
						throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.ENUM_ARRAY_CONTAINS_INVALID_NULL_VALUE, new Object[] { enumElementNameInput, enumElementMap.keySet() }));
					}
				}
				result = values;				
			} else {
				Object obj = enumElementMap.get(enumElementNameInput);
				if(obj == null) {
					throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.ENUM_ELEMENT_DOES_NOT_EXIST, new Object[] { enumElementNameInput, enumElementMap.keySet() }));
				}			
				result = obj;				
			}
		} catch (InvalidFormatException e) {
			String errMsg = e.getMessage();
			int index = errMsg.lastIndexOf("at");
			if (index > 0){
				errMsg = errMsg.substring(0, index);
			}
			throwRuntimeException(errMsg);
		} catch (Exception e) {
			throwRuntimeException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.ENUM_VALUE_INPUT_PARSING_FAILED_ERROR, new Object [] {e.getMessage()}));
		}
		
		return result;
	}
	
	/**
	 * Maps a Java type to a parameter kind, and the order of the tests matters. isKey overrides
	 * everything. Boolean and String are checked before the numeric types. Arrays are unwrapped
	 * only for the ENUM and REFERENCE tests, so int[] or String[] fall through to OBJECT. char and
	 * Character are not listed and also become OBJECT. Generic types that are not a Class, such as
	 * List<X>, end as OBJECT.
	 */
	public static AgentParamType getTypeFromClass(Type parameterType, boolean isKey) {
		if(isKey) {
			return AgentParamType.KEY;
		}
		else if(parameterType == Boolean.class || parameterType == boolean.class) {
			return AgentParamType.BOOLEAN;
		} else if(parameterType.equals(String.class)) {
			return AgentParamType.STRING;
		} else if(parameterType == Integer.class || parameterType == int.class
			|| parameterType == Long.class || parameterType == long.class
			|| parameterType == Float.class || parameterType == float.class
			|| parameterType == Double.class || parameterType == double.class
			|| parameterType == Short.class || parameterType == short.class
			|| parameterType == Byte.class || parameterType == byte.class) {
			return AgentParamType.NUMBER;
		} else if(parameterType.equals(DataSource.class)) {
			return AgentParamType.FILE;
		} else if(parameterType.equals(PasswordAuthentication.class)) {
			return AgentParamType.CREDENTIALS;
		} else if(parameterType instanceof Class<?>) {
			Class<?> cls = (Class<?>) parameterType;
			if(cls.isArray()) {
				cls = cls.getComponentType();
			}
			if(cls.isEnum()) {
				return AgentParamType.ENUM;
			}

			if(AgentObjectIdentifier.class.isAssignableFrom(cls)
				|| BaseTeaObject.class.isAssignableFrom(cls)) {
				return AgentParamType.REFERENCE;
			}
		}
		return  AgentParamType.OBJECT;
	}
	
	
	/**
	 * Mirrors getTypeFromClass without the KEY and CREDENTIALS cases, so a PasswordAuthentication
	 * return value maps to OBJECT. Arrays of enums or of references map to ENUM or REFERENCE by
	 * their component type.
	 */
	public static AgentReturnType getReturnTypeFromClass(Type returnType) {
		if(returnType == Boolean.class || returnType == boolean.class) {
			return AgentReturnType.BOOLEAN;
		} else if(returnType.equals(String.class)) {
			return AgentReturnType.STRING;
		} else if(returnType == Integer.class || returnType == int.class
			|| returnType == Long.class || returnType == long.class
			|| returnType == Float.class || returnType == float.class
			|| returnType == Double.class || returnType == double.class
			|| returnType == Short.class || returnType == short.class
			|| returnType == Byte.class || returnType == byte.class) {
			return AgentReturnType.NUMBER;
		} else if(returnType.equals(DataSource.class)) {
			return AgentReturnType.FILE;
		} else if(returnType instanceof Class<?>) {
			Class<?> cls = (Class<?>) returnType;
			if(cls.isArray()) {
				cls = cls.getComponentType();
			}
			if(cls.isEnum()) {
				return AgentReturnType.ENUM;
			}

			if(AgentObjectIdentifier.class.isAssignableFrom(cls)
				|| BaseTeaObject.class.isAssignableFrom(cls)) {
				return AgentReturnType.REFERENCE;
			}
		}
		return  AgentReturnType.OBJECT;
	}
	
	public static <T> void scanForTeaAnnotations(T instance, Class<?> cl, AgentExtenderDetails extInfo,
			Map<String, List<RequestDispatcherEntry>> requestDispatcherEntries,
			Map<String, TeaObjectProvider<TeaObject>> teaObjectProviderCache,
			Map<String, AgentObjectTypeMetadata> agentObjectTypeMetadataMap,
			ObjectMapper objectMapper, TaskManager taskManager) {
		Set<AgentObjectType> classLevelAgentObjectTypes = scanForTeaObjectTypes(cl, extInfo);
		AgentObjectType classLevelAgentObjectType = scanForTeaObjectType(cl, extInfo);
		if(classLevelAgentObjectType != null) {
			classLevelAgentObjectTypes.add(classLevelAgentObjectType);
		}
		TeaReferencesVisitor referenceMethod = new TeaReferencesVisitor(extInfo, requestDispatcherEntries, classLevelAgentObjectTypes, teaObjectProviderCache, objectMapper);		
		
		// getDeclaredMethods covers this class only, including non-public methods and excluding
		// inherited ones. The scanners therefore reject non-public annotated methods explicitly.
		Method[] methods = cl.getDeclaredMethods();
		for(Method method : methods) {
			scanForTeaOperation(instance, classLevelAgentObjectTypes, method, extInfo, requestDispatcherEntries, objectMapper, taskManager, teaObjectProviderCache);
			scanForTeaGetInfoOperation(instance, classLevelAgentObjectTypes, method, extInfo, requestDispatcherEntries, agentObjectTypeMetadataMap, objectMapper);
			scanForTeaGetConfigOperation(instance, classLevelAgentObjectTypes, method, extInfo, requestDispatcherEntries, agentObjectTypeMetadataMap, objectMapper);
			scanForTeaGetStatusOperation(instance, classLevelAgentObjectTypes, method, extInfo, requestDispatcherEntries, agentObjectTypeMetadataMap, objectMapper);
			scanForTeaGetMemberOperation(instance, classLevelAgentObjectTypes, method, extInfo, requestDispatcherEntries, agentObjectTypeMetadataMap, objectMapper, teaObjectProviderCache);
			referenceMethod.visit(method, instance);			
		}
		
		
		// The container annotation and the single annotation are both honoured, so a class can
		// contribute permissions through both.
		TeaPermissions perms = cl.getAnnotation(TeaPermissions.class);
		if (perms != null){
			for(TeaPermission perm : perms.value()) {
				addPermission(extInfo, perm);
			}
		}
		
		TeaPermission perm = cl.getAnnotation(TeaPermission.class);
		addPermission(extInfo, perm);
		
		// A class-level privilege is recorded without the permission check that addRole applies to
		// the privileges inside roles.
		TeaPrivilege priv = cl.getAnnotation(TeaPrivilege.class);
		addPrivilege(extInfo, priv);
		
		// Roles are processed after permissions so that privileges referring to this class's
		// permissions validate.
		TeaRoles roles = cl.getAnnotation(TeaRoles.class);
		if (roles != null){
			for(TeaRole role : roles.value()) {
				addRole(extInfo, role);
			}
		}
		
		TeaRole role = cl.getAnnotation(TeaRole.class);
		addRole(extInfo, role);
		
		TeaViews views = cl.getAnnotation(TeaViews.class);
		if (views != null){
			for(TeaView view : views.value()) {
				addView(extInfo, view);
			}
		}
		
		TeaView view = cl.getAnnotation(TeaView.class);
		if(view != null){
			addView(extInfo, view);
		}
	}


	/**
	 * Copies name, description and query into a default view. A null annotation is ignored, so
	 * callers may pass the result of getAnnotation directly.
	 */
	private static void addView(AgentExtenderDetails extDetails, TeaView view) {
		if (view != null){
			AgentView agentView = new AgentView();
			agentView.setName(view.name());
			agentView.setDesc(view.desc());
			agentView.setQuery(view.query());
			extDetails.getDefaultViews().add(agentView);
		}
	}


	/**
	 * The permissions a role may use are "read", "full_control" and every permission already
	 * registered in extInfo. Each privilege's permission list must be a subset of these. For
	 * example, with only "deploy" registered, {read, deploy} passes, while {read, stop} fails and
	 * reports [stop]. The role is added only after all its privileges pass, and repeated
	 * permission names collapse into one.
	 */
	private static void addRole(AgentExtenderDetails extInfo, TeaRole role) {
		if (role != null){
			AgentRole r = new AgentRole();
			r.setName(role.name());
			r.setDesc(role.desc());
			
			Set<String> availablePermissions = new HashSet<String>();
			availablePermissions.add("read");
			availablePermissions.add("full_control");
			for (AgentPermission agentPermission : extInfo.getPermission()){
				availablePermissions.add(agentPermission.getName());
			}
			TeaPrivilege[] privs = role.privileges();
			for (TeaPrivilege priv : privs){
				Set<String> assignedPermissions = new HashSet<String>(Arrays.asList(priv.permissions()));
				if(availablePermissions.containsAll(assignedPermissions)) {
					AgentPrivilege p = new AgentPrivilege();
					p.setObjectType(priv.objectType());
					p.getPermissions().addAll(assignedPermissions);
					r.getPrivileges().add(p);
				} else {
					assignedPermissions.removeAll(availablePermissions);
					throwRuntimeException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.ROLE_HAS_BEEN_ASSIGNED_PRIVILEGE_WITH_UNDEFINED_PERMISSIONS, new Object[] {role.name(), assignedPermissions}));
				}
			}
			extInfo.getDefaultRoles().add(r);
		}
		
	}


	/**
	 * Null-tolerant. The privilege's permissions are copied as declared, with no check against
	 * registered permissions.
	 */
	private static void addPrivilege(AgentExtenderDetails extInfo, TeaPrivilege priv) {
		if (priv != null){
			AgentPrivilege p = new AgentPrivilege();
			p.setObjectType(priv.objectType());
			p.getPermissions().addAll(Arrays.asList(priv.permissions()));
			extInfo.getDefaultPrivileges().add(p);
		}
	}


	/**
	 * Null-tolerant. Nothing checks for duplicates, so the same permission declared on two classes
	 * is listed twice.
	 */
	private static void addPermission(AgentExtenderDetails extInfo, TeaPermission perm) {
		if (perm != null){
			AgentPermission ap = new AgentPermission();
			ap.setName(perm.name());
			ap.setDesc(perm.desc());
			extInfo.getPermission().add(ap);
		}
	}


	static <T> void scanForTeaGetInfoOperation(T instance, Set<AgentObjectType> classLevelAgentObjectTypes, Method method, AgentExtenderDetails extInfo, 
			Map<String, List<RequestDispatcherEntry>> requestDispatcherEntries, Map<String, AgentObjectTypeMetadata> agentObjectTypeMetadataMap, ObjectMapper objectMapper) {
		TeaGetInfo tgio = method.getAnnotation(TeaGetInfo.class);
		if(tgio != null) {
			if(!Modifier.isPublic(method.getModifiers())) {
				String errorMsg = MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.NON_PUBLIC_METHOD_CANNOT_BE_USED_AS_GETINFO_METHOD, new Object[] { method });
				throwRuntimeException(errorMsg);
			}
			
			Set<AgentObjectType> agentObjectTypes = getTeaObjectType(classLevelAgentObjectTypes, method, tgio.objectType(), extInfo);
			for(AgentObjectType agentObjectType : agentObjectTypes) {
				Class<?>[] parameterTypes = method.getParameterTypes();
				if(agentObjectType.getConcept().equals(TeaConcept.TOP_LEVEL.toString())) {
					if(parameterTypes.length != 0) {
						String errorMsg = MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.METHOD_CANNOT_BE_USED_AS_GETINFO_METHOD, new Object[] { method, agentObjectType.getName() });
						throwRuntimeException(errorMsg);
					}
				} else if(parameterTypes.length != 1 || !parameterTypes[0].equals(String.class)) {
					String errorMsg = MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.METHOD_CANNOT_BE_USED_AS_GETINFO_METHOD_FOR_AGENTOBJECTTYPE_SHOULD_HAVE_ONLY_ONE_STRING_PARAM, new Object[] { method, agentObjectType.getName() });
					throwRuntimeException(errorMsg);
				}

				Class<?> returnType = method.getReturnType();
				if(!AgentObjectInfo.class.isAssignableFrom(returnType)) {
					String errorMsg = MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.METHOD_CANNOT_BE_USED_AS_GETINFO_METHOD_FOR_AGENTOBJECTTYPE_RETURN_TYPE_MUST_EXTEND_FROM_AGENTOBJECTINFO, new Object[] { method, agentObjectType.getName() });
					throwRuntimeException(errorMsg);
				} else {
					RequestTarget requestTarget = new RequestTarget(method, instance, objectMapper);
					addTeaGetInfoOperation(requestDispatcherEntries, agentObjectTypeMetadataMap, agentObjectType, requestTarget, agentObjectType.getConcept().equals(TeaConcept.TOP_LEVEL.toString()));
				}
			}
		}		
	}


	/**
	 * Builds the info route: "/server" for a keyless type named server, or "/server/{key:.*}"
	 * otherwise, where the key pattern accepts any text. The target replaces any info target
	 * already stored in the type's metadata, while the route is appended to the dispatcher list.
	 */
	private static <T> void addTeaGetInfoOperation(Map<String, List<RequestDispatcherEntry>> requestDispatcherEntries, Map<String, AgentObjectTypeMetadata> agentObjectTypeMetadataMap,
			AgentObjectType agentObjectType, RequestTarget requestTarget, boolean withoutKey) {
		String uriTemplate;
		if(withoutKey) {
			uriTemplate = "/" + agentObjectType.getName();
		} else {
			uriTemplate = "/" + agentObjectType.getName() + "/{key:.*}";
		}
		
		AgentObjectTypeMetadata agentObjectTypeMetadata = getMetadataForAgentObjectType(agentObjectTypeMetadataMap, agentObjectType);
		agentObjectTypeMetadata.setInfo(requestTarget);
		storeRequestDispatcherEntry(requestDispatcherEntries, agentObjectType.getName(), new RequestDispatcherEntry(uriTemplate, MethodType.READ, requestTarget));
	}	
	
	/**
	 * Logs at error level and then throws, so the message appears in the log even if a caller
	 * swallows the exception. Its return type is void so that it can be used as a plain statement.
	 */
	static void throwRuntimeException(String errorMsg) {
		logger.error(errorMsg);
		throw new RuntimeException(errorMsg);
	}
	
	/**
	 * Same as the single-argument form but keeps the cause, so the original stack trace is
	 * preserved.
	 */
	static void throwRuntimeException(String errorMsg, Exception e) {
		logger.error(errorMsg);
		throw new RuntimeException(errorMsg, e);
	}
	
	
	static <T> void scanForTeaGetConfigOperation(T instance, Set<AgentObjectType> classLevelAgentObjectTypes, Method method, AgentExtenderDetails extInfo, Map<String, List<RequestDispatcherEntry>> requestDispatcherEntries, Map<String, AgentObjectTypeMetadata> agentObjectTypeMetadataMap, ObjectMapper objectMapper) {
		TeaGetConfig tgco = method.getAnnotation(TeaGetConfig.class);
		if(tgco != null) {
			if(!Modifier.isPublic(method.getModifiers())) {
				String errorMsg = MessageConveyorFactory.getMessageConveyor().getMessage( LibraryLifecycleMessages.NON_PUBLIC_METHOD_CANNOT_BE_USED_AS_GETCONFIG_METHOD, new Object[] { method });
				throwRuntimeException(errorMsg);
				return;
			}
			
			Set<AgentObjectType> agentObjectTypes = getTeaObjectType(classLevelAgentObjectTypes, method, tgco.objectType(), extInfo);
			for(AgentObjectType agentObjectType : agentObjectTypes) {
				Class<?>[] parameterTypes = method.getParameterTypes();
				if(agentObjectType.getConcept().equals(TeaConcept.TOP_LEVEL.toString())) {
					if(parameterTypes.length != 0) {
						String errorMsg = MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.METHOD_CANNOT_BE_USED_AS_GETCONFIG_METHOD_FOR_AGENTOBJECTTYPE, new Object[] { method, agentObjectType.getName() });
						throwRuntimeException(errorMsg);
					} else {
						if(agentObjectType.getName().equals(tgco.objectType())) {
							String errorMsg = MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.ANNOTATION_TEAGETCONFIG_INVALID_FOR_TOPLEVEL_OBJECTS, new Object[] { method, agentObjectType.getName() });
							throwRuntimeException(errorMsg);
						}
					}
				} else if(parameterTypes.length != 1 || !parameterTypes[0].equals(String.class)) {
					String errorMsg = MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.METHOD_CANNOT_BE_USED_AS_GETCONFIG_METHOD_FOR_AGENTOBJECTTYPE_SHOULD_HAVE_ONLY_ONE_STRING_PARAM, new Object[] { method, agentObjectType.getName() });
					throwRuntimeException(errorMsg);
	        	}

				Class<?> returnType = method.getReturnType();
				if(returnType.equals(void.class)) {
					String errorMsg = MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.METHOD_CANNOT_BE_USED_AS_GETCONFIG_METHOD_FOR_AGENTOBJECTTYPE_RETURNTYPE_CANNOT_BE_VOID, new Object[] { method, agentObjectType.getName() });
					throwRuntimeException(errorMsg);
 	            } else if (!objectMapper.canSerialize(returnType)) {
	 					throwRuntimeException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.CONFIG_NOT_SERIALIZABLE, new Object[] {returnType.getName()}));
				} 
				
				RequestTarget requestTarget = new RequestTarget(method, instance, objectMapper);
				addTeaGetConfigOperation(requestDispatcherEntries, agentObjectTypeMetadataMap, agentObjectType, requestTarget);
			}
		}
	}

	/**
	 * Registers "/T/config" for top-level types or "/T/{key:.*}/config" otherwise, and sets
	 * hasConfig so the type advertises configuration.
	 */
	private static void addTeaGetConfigOperation(Map<String, List<RequestDispatcherEntry>> requestDispatcherEntries, Map<String, AgentObjectTypeMetadata> agentObjectTypeMetadataMap,
			AgentObjectType agentObjectType, RequestTarget requestTarget) {
		String uriTemplate;
		if(agentObjectType.getConcept().equals(TeaConcept.TOP_LEVEL.toString())) {
			uriTemplate = "/" + agentObjectType.getName() + "/" + "config";
		} else {
			uriTemplate = "/" + agentObjectType.getName() + "/{key:.*}/" + "config";
		}
		
		AgentObjectTypeMetadata agentObjectTypeMetadata = getMetadataForAgentObjectType(agentObjectTypeMetadataMap, agentObjectType);
		agentObjectTypeMetadata.setConfig(requestTarget);
		agentObjectType.setHasConfig(true);
		storeRequestDispatcherEntry(requestDispatcherEntries, agentObjectType.getName(), new RequestDispatcherEntry(uriTemplate, MethodType.READ, requestTarget));
	}
	
	static <T> void scanForTeaGetStatusOperation(T instance, Set<AgentObjectType> classLevelAgentObjectTypes, Method method, AgentExtenderDetails extInfo, Map<String, List<RequestDispatcherEntry>> requestDispatcherEntries, Map<String, AgentObjectTypeMetadata> agentObjectTypeMetadataMap, ObjectMapper objectMapper) {
		TeaGetStatus tgso = method.getAnnotation(TeaGetStatus.class);
		if(tgso != null) {
			if(!Modifier.isPublic(method.getModifiers())) {
				throwRuntimeException(MessageConveyorFactory.getMessageConveyor().getMessage( LibraryLifecycleMessages.NON_PUBLIC_METHOD_CANNOT_BE_USED_AS_GETCONFIG_METHOD, new Object[] { method }));
				return;
			}
			
			Set<AgentObjectType> agentObjectTypes = getTeaObjectType(classLevelAgentObjectTypes, method, tgso.objectType(), extInfo);
			for(AgentObjectType agentObjectType : agentObjectTypes) {
				Class<?>[] parameterTypes = method.getParameterTypes();
				if(agentObjectType.getConcept().equals(TeaConcept.TOP_LEVEL.toString())) {
					if(parameterTypes.length != 0) {
						throwRuntimeException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.METHOD_CANNOT_BE_USED_AS_GETSTATUS_METHOD_FOR_AGENTOBJECTTYPE, new Object[] { method, agentObjectType.getName() }));
						continue;
					}
				} else if(parameterTypes.length != 1 || !parameterTypes[0].equals(String.class)) {
					throwRuntimeException(MessageConveyorFactory.getMessageConveyor().getMessage( 
							LibraryLifecycleMessages.METHOD_CANNOT_BE_USED_AS_GETSTATUS_METHOD_FOR_AGENTOBJECTTYPE_SHOULD_HAVE_ONLY_ONE_STRING_PARAM, new Object[] { method, agentObjectType.getName() }));
					continue;
				}

				Class<?> returnType = method.getReturnType();
				if(!AgentObjectStatus.class.isAssignableFrom(returnType)) {
					logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(
							LibraryLifecycleMessages.METHOD_CANNOT_BE_USED_AS_GETSTATUS_METHOD_FOR_AGENTOBJECTTYPE_WITH_RETURN_TYPE, new Object[] { method, agentObjectType.getName() }));
					continue;
				}
				
				RequestTarget requestTarget = new RequestTarget(method, instance, objectMapper);
				addTeaGetStatusOperation(requestDispatcherEntries, agentObjectTypeMetadataMap, agentObjectType, requestTarget);
			}
		}
	}

	/**
	 * Registers "/T/status" or "/T/{key:.*}/status", sets hasStatus, and returns the type's
	 * metadata with the status target stored in it.
	 */
	private static AgentObjectTypeMetadata addTeaGetStatusOperation(Map<String, List<RequestDispatcherEntry>> requestDispatcherEntries,
			Map<String, AgentObjectTypeMetadata> agentObjectTypeMetadataMap, AgentObjectType agentObjectType,
			RequestTarget requestTarget) {
		String uriTemplate;
		if(agentObjectType.getConcept().equals(TeaConcept.TOP_LEVEL.toString())) {
			uriTemplate = "/" + agentObjectType.getName() + "/" + "status";
		} else {
			uriTemplate = "/" + agentObjectType.getName() + "/{key:.*}/" + "status";
		}
		
		AgentObjectTypeMetadata agentObjectTypeMetadata = getMetadataForAgentObjectType(agentObjectTypeMetadataMap, agentObjectType);
		agentObjectTypeMetadata.setStatus(requestTarget);
		agentObjectType.setHasStatus(true);
		storeRequestDispatcherEntry(requestDispatcherEntries, agentObjectType.getName(), new RequestDispatcherEntry(uriTemplate, MethodType.READ, requestTarget));
		return agentObjectTypeMetadata;
	}
	
	static <T> void scanForTeaGetMemberOperation(T instance, Set<AgentObjectType> classLevelAgentObjectTypes, Method method, AgentExtenderDetails extInfo, Map<String, List<RequestDispatcherEntry>> requestDispatcherEntries, Map<String, AgentObjectTypeMetadata> agentObjectTypeMetadataMap, ObjectMapper objectMapper, Map<String, TeaObjectProvider<TeaObject>> teaObjectProviderCache) {
		TeaGetMembers tgmo = method.getAnnotation(TeaGetMembers.class);
		if(tgmo != null) {
			if(!Modifier.isPublic(method.getModifiers())) {
				throwRuntimeException(MessageConveyorFactory.getMessageConveyor().getMessage( LibraryLifecycleMessages.NON_PUBLIC_METHOD_CANNOT_BE_USED_AS_GETCHILDREN_METHOD, new Object[] { method }));
				return;
			}
			
			Set<AgentObjectType> agentObjectTypes = getTeaObjectType(classLevelAgentObjectTypes, method, tgmo.objectType(), extInfo);
			for(AgentObjectType agentObjectType : agentObjectTypes) {
				Class<?>[] parameterTypes = method.getParameterTypes();
				if(agentObjectType.getConcept().equals(TeaConcept.TOP_LEVEL.toString())) {
					if(parameterTypes.length != 0) {
						throwRuntimeException(MessageConveyorFactory.getMessageConveyor().getMessage( LibraryLifecycleMessages.METHOD_CANNOT_BE_USED_AS_GETMEMBER_METHOD_FOR_AGENTOBJECTTYPE, new Object[] { method, agentObjectType.getName() }));
						continue;
					}
				} else if(parameterTypes.length != 1 || !parameterTypes[0].equals(String.class)) {
					throwRuntimeException(MessageConveyorFactory.getMessageConveyor().getMessage( LibraryLifecycleMessages.METHOD_CANNOT_BE_USED_AS_GETMEMBER_METHOD_FOR_AGENTOBJECTTYPE_SHOULD_HAVE_ONLY_ONE_STRING_PARAM, new Object[] { method, agentObjectType.getName() }));
					continue;
				}

				Type returnType = null;
				if (method.getGenericReturnType() instanceof ParameterizedType) {
					returnType = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
				} else {
					returnType = method.getGenericReturnType();
				}
				if(returnType instanceof Class) {
					Class<?> cls = (Class<?>) returnType;
					if(cls.isArray()) {
						cls = cls.getComponentType();
					}
					if(!AgentObjectIdentifier.class.isAssignableFrom(cls) && !Collection.class.isAssignableFrom(method.getReturnType())) {
						throwRuntimeException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.METHOD_CANNOT_BE_USED_AS_GETCHILDREN_METHOD_FOR_AGENTOBJECTTYPE, new Object[] { method, agentObjectType.getName() }));
						continue;
					} 						
				}

				// The target is marked as returning references and is given the shared provider
				// cache, the same map that getTypeForTeaObject reads to name object types.
				RequestTarget requestTarget = new RequestTarget(method, instance, objectMapper);
     			requestTarget.setReturnReferences(true);
     			requestTarget.setTeaObjectProviderCache(teaObjectProviderCache);
				addTeaGetMemberOperation(requestDispatcherEntries, agentObjectTypeMetadataMap, agentObjectType, requestTarget);
			}
		}
	}
	
	private static AgentObjectTypeMetadata addTeaGetMemberOperation(Map<String, List<RequestDispatcherEntry>> requestDispatcherEntries, Map<String, AgentObjectTypeMetadata> agentObjectTypeMetadataMap,
			AgentObjectType agentObjectType, RequestTarget requestTarget) {
		String uriTemplate;
		if(agentObjectType.getConcept().equals(TeaConcept.TOP_LEVEL.toString())) {
			uriTemplate = "/" + agentObjectType.getName() + "/" + "members";
		} else {
			uriTemplate = "/" + agentObjectType.getName() + "/{key:.*}/" + "members";
		}
		
		AgentObjectTypeMetadata agentObjectTypeMetadata = getMetadataForAgentObjectType(agentObjectTypeMetadataMap, agentObjectType);
		agentObjectTypeMetadata.setChildren(requestTarget);
		agentObjectType.setHasChildren(true);
		AgentObjectReference ref = new AgentObjectReference();
		ref.setName("members");
		
		Customize customize = requestTarget.getMethod().getAnnotation(Customize.class);
		if(customize != null && customize.value().length() > 0) {
			ref.setCustomization(convertPropertiesStringToJsonObject(customize.value()));
	    }
		ref.setMultiplicity(true);
		agentObjectType.getReferences().add(ref);
		storeRequestDispatcherEntry(requestDispatcherEntries, agentObjectType.getName(), new RequestDispatcherEntry(uriTemplate, MethodType.READ, requestTarget));
		return agentObjectTypeMetadata;
	}
	
	/**
	 * Get-or-create keyed by type name. Every add* helper goes through here, so metadata for a
	 * type exists once any route has been registered for it.
	 */
	private static AgentObjectTypeMetadata getMetadataForAgentObjectType(Map<String, AgentObjectTypeMetadata> agentObjectTypeMetadataMap, AgentObjectType agentObjectType) {
		AgentObjectTypeMetadata agentObjectTypeMetadata = agentObjectTypeMetadataMap.get(agentObjectType.getName());
		if(agentObjectTypeMetadata == null) {
			agentObjectTypeMetadata = new AgentObjectTypeMetadata();
			agentObjectTypeMetadataMap.put(agentObjectType.getName(), agentObjectTypeMetadata);
		}
		return agentObjectTypeMetadata;
	}
	
	/**
	 * Developer notes come only from objects that implement WithDocumentation. Anything else gets
	 * "", never null.
	 */
	private static String getDeveloperNotes(Object obj)
	{
		if(obj instanceof WithDocumentation)
		{
			return ((WithDocumentation) obj).getDeveloperNotes();
		}
		return "";
	}
	
	public static void scanObjectProviderForTeaAnnotations(Object providerInstance, AgentExtenderDetails extInfo,
			Map<String, List<RequestDispatcherEntry>> requestDispatcherEntries,
			Map<String, AgentObjectTypeMetadata> agentObjectTypeMetadataMap, ObjectMapper objectMapper, Map<String, TeaObjectProvider<TeaObject>> teaObjectProviderCache, TaskManager taskManager) {
		AgentObjectType classLevelAgentObjectType;
		Class<?> cl;
		
		if(providerInstance instanceof TeaObjectProvider){
			TypeResolver typeResolver = new TypeResolver();
			// Classmate resolves the type argument even when it is fixed on a superclass. For
			// example, a provider extending a base class that implements TeaObjectProvider<Item>
			// yields Item. @Customize, the With* interfaces and the scanned methods are then all
			// read from Item, not from the provider class.
			ResolvedType resolve = typeResolver.resolve(providerInstance.getClass());
			List<ResolvedType> typeParametersFor = resolve.typeParametersFor(TeaObjectProvider.class);
			cl = typeParametersFor.get(0).getErasedType();
			Customize customize = cl.getAnnotation(Customize.class);
	        String customization = customize == null ? null : customize.value();
	        classLevelAgentObjectType = createAgentObjectType(extInfo, ((TeaObjectProvider<TeaObject>)providerInstance), WithSharedOwnership.class.isAssignableFrom(cl), customization, getDeveloperNotes(providerInstance), "", false);

	        // The provider is cached under the managed class's full name. getTypeForTeaObject,
	        // getType and getTeaObjectType look providers up by that key.
	        teaObjectProviderCache.put(cl.getName(), (TeaObjectProvider<TeaObject>) providerInstance);
		} else if(providerInstance instanceof TopLevelTeaObject){
			cl = providerInstance.getClass();
			Customize customize = cl.getAnnotation(Customize.class);
	        String customization = customize == null ? null : customize.value();
			classLevelAgentObjectType = createAgentObjectType(extInfo, (TopLevelTeaObject)providerInstance, false, customization, getDeveloperNotes(providerInstance), "", false);
		} else if(providerInstance instanceof SingletonTeaObject){
			cl = providerInstance.getClass();
			Customize customize = cl.getAnnotation(Customize.class);
	        String customization = customize == null ? null : customize.value();
			classLevelAgentObjectType = createAgentObjectType(extInfo, (SingletonTeaObject)providerInstance, WithSharedOwnership.class.isAssignableFrom(cl), customization, getDeveloperNotes(providerInstance), "", false);
		} else {
			return;
		}
		
		// This immutable singleton set means an @TeaOperation with a blank objectType always binds
		// to this instance's own type.
		Set<AgentObjectType> classLevelAgentObjectTypes = Collections.<AgentObjectType>singleton(classLevelAgentObjectType);
		// The kind-specific target constructors can throw reflection exceptions, which are
		// rethrown unchecked.
		try {
			//Add getinfo
			if(providerInstance instanceof TeaObjectProvider){
				RequestTarget requestTarget = new RequestTargetForTeaObjectWithGetInfo((TeaObjectProvider) providerInstance, objectMapper);
				addTeaGetInfoOperation(requestDispatcherEntries,
						agentObjectTypeMetadataMap, classLevelAgentObjectType, requestTarget,
						classLevelAgentObjectType.getConcept().equals(TeaConcept.TOP_LEVEL.toString()));			

			} else if(providerInstance instanceof TopLevelTeaObject) {
				RequestTarget requestTarget = new RequestTargetForTopLevelTeaObjectWithGetInfo((TopLevelTeaObject)providerInstance, objectMapper);
				addTeaGetInfoOperation(requestDispatcherEntries,
						agentObjectTypeMetadataMap, classLevelAgentObjectType, requestTarget, true);			
			} else if (providerInstance instanceof SingletonTeaObject) {
				RequestTarget requestTarget = new RequestTargetForSingletonTeaObjectWithGetInfo((SingletonTeaObject)providerInstance, objectMapper);
				addTeaGetInfoOperation(requestDispatcherEntries,
						agentObjectTypeMetadataMap, classLevelAgentObjectType, requestTarget, false);			
			}
			
			// The metadata is guaranteed to exist because addTeaGetInfoOperation has just created
			// or fetched it for this type name.
			AgentObjectTypeMetadata agentObjectTypeMetadata = agentObjectTypeMetadataMap.get(classLevelAgentObjectType.getName());
			agentObjectTypeMetadata.addSpecialType(classLevelAgentObjectType.getSpecialTypes());

		} catch (SecurityException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		
		TeaReferencesVisitor referenceMethod = new TeaReferencesVisitor(extInfo, requestDispatcherEntries, classLevelAgentObjectTypes, teaObjectProviderCache, objectMapper);				
		

		
		// Only public methods that match a WithStatus method by name and parameter types are
		// routed. Bridge methods are skipped so that a generic override is not registered twice.
		if(WithStatus.class.isAssignableFrom(cl)) {
			Method[] methods = cl.getMethods();
			for(Method method : methods) {
				if(!method.isBridge() && isMethodFromInterface(method, WithStatus.class)) {
					RequestTarget requestTarget = getRequestTarget(providerInstance, objectMapper, method);
					addTeaGetStatusOperation(requestDispatcherEntries, agentObjectTypeMetadataMap, classLevelAgentObjectType, requestTarget);			
				}
			}
		}
		
		// Config is refused on top-level objects. The config class is WithConfig's resolved type
		// argument and must be serializable before any route is added.
		if(WithConfig.class.isAssignableFrom(cl)) {
			if(TopLevelTeaObject.class.isAssignableFrom(cl)) {
				throwRuntimeException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.CONFIG_OPERATION_NOT_SUPPORTED_ON_TOPLEVELTEAOBJECT, new Object[] {}));
			} 

			
			TypeResolver typeResolver = new TypeResolver();
			ResolvedType resolve = typeResolver.resolve(cl);
			List<ResolvedType> typeParametersFor = resolve.typeParametersFor(WithConfig.class);
			Class<?> withConfigClass = typeParametersFor.get(0).getErasedType();
 
 			if(!objectMapper.canSerialize(withConfigClass)) {
					throwRuntimeException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.CONFIG_NOT_SERIALIZABLE, new Object[] {withConfigClass.getName()}));
 			} 
			
			
			Method[] methods = cl.getMethods();
			for(Method method : methods) {
				if(!method.isBridge() && isMethodFromInterface(method, WithConfig.class)) {
					RequestTarget requestTarget = getRequestTarget(providerInstance, objectMapper, method);
					addTeaGetConfigOperation(requestDispatcherEntries, agentObjectTypeMetadataMap, classLevelAgentObjectType, requestTarget);			
				}
			}
		}
		
		if(WithMembers.class.isAssignableFrom(cl)) {
			Method[] methods = cl.getMethods();
			for(Method method : methods) {
				if(!method.isBridge() && isMethodFromInterface(method, WithMembers.class)) {
					RequestTarget requestTarget = getRequestTargetForGetMemberOperation(providerInstance, objectMapper, method, teaObjectProviderCache);
					addTeaGetMemberOperation(requestDispatcherEntries, agentObjectTypeMetadataMap, classLevelAgentObjectType, requestTarget);			
				}
			}
		}
		
		// Unlike scanForTeaAnnotations, this walk uses getMethods, so inherited public methods are
		// scanned too. Bridge methods are skipped to avoid duplicate registrations of the same
		// operation.
		Method[] methods = cl.getMethods();
		for(Method method : methods) {
			if(method.isBridge()) {
				continue;
			}
			scanForTeaOperation(providerInstance, classLevelAgentObjectTypes, method, extInfo, requestDispatcherEntries, objectMapper, taskManager, teaObjectProviderCache);
			referenceMethod.visit(method, providerInstance);
		}
		
		TeaPermissions perms = cl.getAnnotation(TeaPermissions.class);
		if (perms != null){
			for(TeaPermission perm : perms.value()) {
				addPermission(extInfo, perm);
			}
		}
		
		TeaPermission perm = cl.getAnnotation(TeaPermission.class);
		addPermission(extInfo, perm);
		
		TeaPrivilege priv = cl.getAnnotation(TeaPrivilege.class);
		addPrivilege(extInfo, priv);
		
		TeaRoles roles = cl.getAnnotation(TeaRoles.class);
		if (roles != null){
			for(TeaRole role : roles.value()) {
				addRole(extInfo, role);
			}
		}
		
		TeaRole role = cl.getAnnotation(TeaRole.class);
		addRole(extInfo, role);
		
		TeaViews views = cl.getAnnotation(TeaViews.class);
		if (views != null){
			for(TeaView view : views.value()) {
				addView(extInfo, view);
			}
		}
		
		TeaView view = cl.getAnnotation(TeaView.class);
		if(view != null){
			addView(extInfo, view);
		}
		
	}

	/**
	 * At most one special type is recorded, and a connection object takes precedence over
	 * LDAP-configuration awareness. Other objects get an empty list.
	 */
	private static List<String> getSpecialTypes(BaseTeaObject teaObject) {
		List<String> specialTypes = new ArrayList<String>();
		if (teaObject instanceof TeaConnectionObject) {
			specialTypes.add(SpecialTypes.CONNECTION.toString());
		} else if (teaObject instanceof TeaLdapConfigurationAware) {
			specialTypes.add(SpecialTypes.LDAP_CONFIG_AWARE.toString());
		}
		return specialTypes;
	}
	
	/**
	 * Every overload ends here. The name is validated, the children, config and status flags start
	 * false, and the type is added to extInfo as a side effect. The concept is stored through
	 * toString, which is why other code compares it with TeaConcept.TOP_LEVEL.toString().
	 */
	private static AgentObjectType createAgentObjectType(AgentExtenderDetails extInfo, String name, Object concept, String description, String developerNotes, boolean sharedOwnership, String customization, final List<String> specialTypes, String parentObjectType, boolean showInstancesInUI) {
		verifyObjectTypeName(extInfo, name);
		AgentObjectType agentObjectType = new AgentObjectType();
        agentObjectType.setName(name);
        agentObjectType.setConcept(concept.toString());
        agentObjectType.setDescription(description);
        agentObjectType.setDeveloperNotes(developerNotes);
        agentObjectType.setHasChildren(false);
        agentObjectType.setHasConfig(false);
        agentObjectType.setHasStatus(false);
        agentObjectType.setSharedOwnership(sharedOwnership);
        agentObjectType.getSpecialTypes().addAll(specialTypes);
        if(customization != null && customization.length() > 0) {
			agentObjectType.setCustomization(convertPropertiesStringToJsonObject(customization));
        }
        agentObjectType.setParentObjectType(parentObjectType);
        agentObjectType.setShowInstancesInUI(showInstancesInUI);
        extInfo.getObjectTypes().add(agentObjectType);
		return agentObjectType;
	}

	/**
	 * Providers get a provider-specific members target, and other WithMembers instances get a
	 * single-instance target. Any other instance yields null.
	 */
	private static RequestTarget getRequestTargetForGetMemberOperation(Object providerInstance, ObjectMapper objectMapper, Method method, Map<String, TeaObjectProvider<TeaObject>> teaObjectProviderCache) {
		RequestTarget requestTarget = null;
		if(providerInstance instanceof TeaObjectProvider) {
			requestTarget = new RequestTargetForTeaObjectWithGetMembers(method, (TeaObjectProvider) providerInstance, objectMapper, teaObjectProviderCache);
		} else if (providerInstance instanceof WithMembers) {
			requestTarget = new RequestTargetForSingleInstanceTeaObjectWithMembers(method, (WithMembers) providerInstance, objectMapper, teaObjectProviderCache);
		}
		return requestTarget;
	}

	/**
	 * The provider test comes first, so an instance that is both a provider and a top-level object
	 * is treated as a provider. Plain objects get a basic RequestTarget.
	 */
	private static RequestTarget getRequestTarget(Object instance, ObjectMapper objectMapper, Method method) {
		RequestTarget requestTarget;
		if(instance instanceof TeaObjectProvider){
			requestTarget = new RequestTargetForTeaObject(method, (TeaObjectProvider) instance, objectMapper);
		} else if(instance instanceof TopLevelTeaObject) {
			requestTarget = new RequestTargetForTopLevelTeaObject(method, (TopLevelTeaObject) instance, objectMapper);
		} else if(instance instanceof SingletonTeaObject) {
			requestTarget = new RequestTargetForSingletonTeaObject(method, (SingletonTeaObject) instance, objectMapper);
		} else {
			requestTarget = new RequestTarget(method, instance, objectMapper);
		}
		return requestTarget;
	}

	/**
	 * Matches by method name and exact parameter types only, ignoring return type and declaring
	 * class. A same-named method with the same parameters that comes from another interface
	 * therefore also matches.
	 */
	private static boolean isMethodFromInterface(Method candidate, Class<?> iface) {
		for(Method ifaceMethod : iface.getMethods()) {
			if(ifaceMethod.getName().equals(candidate.getName()) && Arrays.equals(ifaceMethod.getParameterTypes(), candidate.getParameterTypes())) {
				return true;
			}
		}
		return false;
	}

	static AgentObjectType scanForTeaObjectType(Class<?> cl, AgentExtenderDetails extInfo) {
		TeaObjectType tot = cl.getAnnotation(TeaObjectType.class);
		if(tot != null) {
			Customize customize = cl.getAnnotation(Customize.class);
			String customization = customize == null ? null : customize.value();
			return createAgentObjectType(extInfo, tot, customization);
		}
		return null;
	}

	static Set<AgentObjectType> scanForTeaObjectTypes(Class<?> cl, AgentExtenderDetails extInfo) {
		TeaObjectTypes tots = cl.getAnnotation(TeaObjectTypes.class);
		Map<String, String> typeCustomization = new HashMap<String, String>();
		Customizations customizations = cl.getAnnotation(Customizations.class);
		if(customizations != null) {
			for(Customize c : customizations.value()) {
				if(c.type() != null && c.type().length() > 0) {
					typeCustomization.put(c.type(), c.value());
				}
			}
		}
		Set<AgentObjectType> classLevelAgentObjectTypes = new HashSet<AgentObjectType>();
		if(tots != null) {
			for(TeaObjectType tot : tots.value()) {
				AgentObjectType agentObjectType = createAgentObjectType(extInfo, tot, typeCustomization.get(tot.name()));
				if(agentObjectType != null) {
					classLevelAgentObjectTypes.add(agentObjectType);
				}
			}
		}
		return classLevelAgentObjectTypes;
	}
	
	
	private static boolean hasKey(Method method) {
		Annotation[][] parameterAnnotations = method.getParameterAnnotations();
		for(Annotation[] annotations : parameterAnnotations) {
			for(Annotation annotation : annotations) {
				if(annotation instanceof KeyParam) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Rejects a parameter name containing a space. The message names the parameter, the operation
	 * and the object type.
	 */
	private static void verifyTeaParamName(AgentObjectType agentObjectType, String operationName, String paramName) {
        if (paramName.contains(" ")){
        	throwRuntimeException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.PARAM_NAME_SHOULD_NOT_HAVE_SPACE, new Object[] { paramName, operationName, agentObjectType.getName() }));
		}
	}

	/**
	 * Operation names are compared ignoring case within one type, so "Start" and "start" conflict.
	 * Object type names, by contrast, are case-sensitive.
	 */
	private static void verifyOperationName(AgentObjectType agentObjectType, String name) {
		for(AgentOperation operation : agentObjectType.getOperations()){
			if(operation.getName().equalsIgnoreCase(name)){
				String errorMessage = MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.OPERATION_NAME_ALREADY_REGISTERED, new Object[] {name, name, agentObjectType.getName()});
				throwRuntimeException(errorMessage);
			}
		}
	}
	
	static <T> void scanForTeaOperation(T instance, 
			Set<AgentObjectType> classLevelAgentObjectTypes, 
			Method method, AgentExtenderDetails extInfo, 
			Map<String, List<RequestDispatcherEntry>> requestDispatcherEntries, ObjectMapper objectMapper, 
			TaskManager taskManager,
			Map<String, TeaObjectProvider<TeaObject>> teaObjectProviderCache) {
		TeaOperation to = method.getAnnotation(TeaOperation.class);
		if(to != null) {
			if(!Modifier.isPublic(method.getModifiers())) {
				throwRuntimeException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.NON_PUBLIC_METHOD_CANNOT_BE_REGISTERED, new Object[] { method }));
				return;
			}
			
			Set<AgentObjectType> agentObjectTypes = getTeaObjectType(classLevelAgentObjectTypes, method, to.objectType(), extInfo);
			String operationName = to.name();
			if(operationName.equals("")) {
				operationName = method.getName();
			} else if (operationName.contains(" ")){
				throwRuntimeException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.OPERATION_NAME_SHOULD_NOT_HAVE_SPACE, new Object[] { operationName }));
			}
			String operationDescription = to.description();
			String operationDeveloperNotes = to.developerNotes();
			Customize customize = method.getAnnotation(Customize.class);
            String customization = customize == null ? null : customize.value();
			MethodType methodType = to.methodType();
			boolean isTeaObjectProvider = instance instanceof TeaObjectProvider;
			// Provider operations are always keyed, because the synthetic "key" parameter is added
			// for them in createTeaOperation.
			boolean hasKey = isTeaObjectProvider || hasKey(method);
			boolean isDeleteOp = methodType == MethodType.DELETE;
			boolean isCoreAgentObjectType = instance instanceof CoreAgentObjectType;
			
			if(isDeleteOp && !hasKey) {
				logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.DELETE_METHOD_REQUIRES_KEYPARAM, new Object[] { method.getName() }));
				return;
			}
			
			for(AgentObjectType agentObjectType : agentObjectTypes) {	
				verifyOperationName(agentObjectType, operationName);
				String uriTemplate;
				if(isDeleteOp) {
					uriTemplate = "/" + agentObjectType.getName() + "/{key:.*}";
				} else if(hasKey) {
					uriTemplate = "/" + agentObjectType.getName() + "/{key:.*}/" + operationName;
				} else {
					uriTemplate = "/" + agentObjectType.getName() + "/" + operationName;	
				}
				AgentOperation agentOperation = createTeaOperation(method, agentObjectType, operationName, operationDescription, operationDeveloperNotes, methodType, uriTemplate, customization, to.internal(), to.hideFromClients(), isTeaObjectProvider, objectMapper, isCoreAgentObjectType);
				if(agentOperation != null) {
					RequestTarget requestTarget = getRequestTarget(instance, objectMapper, method);
					// Targets whose operation returns REFERENCE get the flag and the provider
					// cache, matching how member routes are set up.
					if(agentOperation.getReturnValue() == AgentReturnType.REFERENCE) {
						requestTarget.setReturnReferences(true);
						requestTarget.setTeaObjectProviderCache(teaObjectProviderCache);
					}
					storeRequestDispatcherEntry(requestDispatcherEntries, agentObjectType.getName(), new RequestDispatcherEntry(uriTemplate, methodType, requestTarget));
					taskManager.registerMethodForTaskExecution(agentObjectType.getName(), operationName, methodType, requestTarget);
				}
			}
		}
	}
	
	
	/**
	 * Matches a value that starts with [ or { and ends with ] or }, such as [1,2] or {"a":1}. Only
	 * such values are parsed as JSON.
	 */
	private static final Pattern JSON = Pattern.compile("[\\[\\{].*[\\]\\}]");
	
	/**
	 * Parses "key=value" pairs separated by semicolons. Semicolons are turned into line breaks and
	 * the text is loaded as Properties. For example, "color=red;size={\"w\":2}" gives color mapped
	 * to "red" and size mapped to a map with w = 2. A semicolon inside a JSON value splits it too,
	 * and a repeated key keeps its last value.
	 */
	static Object convertPropertiesStringToJsonObject(String customization) {

		try {
			Properties p = new Properties();
			p.load(new StringReader(customization.replace(";", "\n")));
			ObjectMapper mapper = new ObjectMapper();
			HashMap<String, Object> result = new HashMap<String, Object>();
			for (Map.Entry<Object, Object> entry : p.entrySet()) {
				String value = entry.getValue().toString();
				if(JSON.matcher(value).matches()) {
					result.put((String) entry.getKey(), mapper.reader().withType(Object.class).readValue(value));
				} else {
					result.put((String) entry.getKey(), value);
				}
			}
			return result;
		} catch (IOException e) {
			// A malformed JSON value throws an IOException from Jackson, which becomes a logged
			// RuntimeException naming the whole customization string.
			throwRuntimeException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.UNABLE_TO_PARSE_CUSTOMIZATION_STRING, new Object[] {customization}), e);
			return null;
		}
	}
	
	/**
	 * Builds the identifier clients use for a returned object, choosing by kind with TeaObject
	 * tested first. A TeaObject gets its own key and a type resolved through the cache. A
	 * singleton uses its type name as both key and type, and a top-level object gets no key. Hard
	 * links carry the object ID and description, and soft links carry only the path. Any other
	 * object yields null.
	 */
	public static AgentObjectIdentifier convertToAgentObjectIdentifier(BaseTeaObject member, Map<String, TeaObjectProvider<TeaObject>> teaObjectProviderCache) {
		AgentObjectIdentifier aoi = null;
		if(member instanceof TeaObject) {
			aoi = new AgentObjectIdentifier();
			aoi.setName(member.getName());
			aoi.setKey(((TeaObject) member).getKey());
			aoi.setType(getTypeForTeaObject((TeaObject)member, teaObjectProviderCache));
		} else if(member instanceof SingletonTeaObject) {
			aoi = new AgentObjectIdentifier();
			aoi.setName(member.getName());
			aoi.setKey(((SingletonTeaObject) member).getTypeName());
			aoi.setType(((SingletonTeaObject) member).getTypeName());
		} else if(member instanceof TopLevelTeaObject) {
			aoi = new AgentObjectIdentifier();
			aoi.setName(member.getName());
			aoi.setType(((TopLevelTeaObject) member).getTypeName());
		} else if(member instanceof TeaObjectHardLink) {
			aoi = new AgentObjectHardLink(((TeaObjectHardLink)member).getObjectID());
			aoi.setName(member.getName());
			aoi.setDescription(member.getDescription());
		} else if(member instanceof TeaObjectSoftLink) {
			aoi = new AgentObjectSoftLink();
			((AgentObjectSoftLink) aoi).setPath(((TeaObjectSoftLink) member).getPath());
		}
		return aoi; 
	}
	
	/**
	 * Finds the class or interface that directly declares TeaObject and looks its name up in the
	 * provider cache. If no provider is cached under that name, the runtime class name is used as
	 * the type.
	 */
	private static String getTypeForTeaObject(TeaObject member, Map<String, TeaObjectProvider<TeaObject>> teaObjectProviderCache) {
		String objectName = getTeaObjectClass(member.getClass()).getName();
		TeaObjectProvider<TeaObject> teaObjectProvider = teaObjectProviderCache.get(objectName);
		if(teaObjectProvider != null) {
			return teaObjectProvider.getTypeName();
		}
		return member.getClass().getName();
	}
	
	/**
	 * Searches upward for the first type that lists TeaObject among its direct interfaces,
	 * checking the superclass chain before the interfaces. For example, if Item implements ItemApi
	 * and ItemApi extends TeaObject, the result is ItemApi, not Item. The comparison is by class
	 * name, so a TeaObject interface loaded by a different class loader also matches.
	 */
	private static Class<?> getTeaObjectClass(final Class<?> memberClass) {
		Class<?>[] interfaces = memberClass.getInterfaces();
		for(int i = 0; i < interfaces.length; i++) {
			if(TeaObject.class.getName().equals(interfaces[i].getName())) {
				return memberClass;
			}
		}
		Class<?> superclass = memberClass.getSuperclass();
		if(superclass != null) {
			Class<?> teaObjectClass = getTeaObjectClass(superclass);
			if(teaObjectClass != null) {
				return teaObjectClass;
			}
		}
		for(int i = 0; i < interfaces.length; i++) {
			Class<?> teaObjectClass = getTeaObjectClass(interfaces[i]);
			if(teaObjectClass != null) {
				return teaObjectClass;
			}
		}
		return null;
	}

	/**
	 * Singletons report their own type name. Everything else is looked up by exact runtime class
	 * name, without the TeaObject-declaring search, and falls back to that class name.
	 */
	public static String getType(BaseTeaObject member, Map<String, TeaObjectProvider<TeaObject>> teaObjectProviderCache) {
		if(member instanceof SingletonTeaObject) {
			return ((SingletonTeaObject) member).getTypeName();
		}
		String objectName = member.getClass().getName();
		TeaObjectProvider<TeaObject> teaObjectProvider = teaObjectProviderCache.get(objectName);
		if(teaObjectProvider != null) {
			return teaObjectProvider.getTypeName();
		}		
		return member.getClass().getName();
	}
	
	/**
	 * The logger instance
	 */
	public static final Logger logger = LoggerFactory.getLogger("com.tibco.tea.agent");


	/**
	 * Collects the class, all its superclasses and all interfaces, recursively. The set removes
	 * repeats from interface diamonds, and for any class the result includes Object.
	 */
	public static Set<Class<?>> getGeneralizations(Class<?> classObject) {
        Set<Class<?>> generalizations = new HashSet<Class<?>>();
        generalizations.add(classObject);
        Class<?> superClass = classObject.getSuperclass();
        if (superClass != null){
            generalizations.addAll(getGeneralizations(superClass));
        }
        
        Class<?>[] superInterfaces = classObject.getInterfaces();
        for (Class<?> superInterface : superInterfaces) {
			generalizations.addAll(getGeneralizations(superInterface));
		}
        
        return generalizations;
    }
	
    /**
     * Joins name, type and key with colons, so name web1, type server and key k1 give
     * "web1:server:k1". No escaping is applied here, and a null field appears as the text "null".
     */
    public static String getObjectId(AgentObjectIdentifier teaObject) {
        if (teaObject != null)  {
            return teaObject.getName() + ":" + teaObject.getType() + ":" + teaObject.getKey();
        } else
            return null;
    }
    
    /*
     * @param string fragment for composing a valid ID string.
     * @return escaped fragment.
     */
    public static String escapeIdFragment(String string) {
    	// Null becomes "". Otherwise the text is form-encoded as UTF-8, so "a b:c" becomes
    	// "a+b%3Ac" and the result can no longer contain the colon that getObjectId uses as a
    	// separator.
    	if (string == null) return "";
        try {
        	return URLEncoder.encode(string, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            if(logger.isErrorEnabled()){
                logger.error(e.getMessage());
            }
            return "";
        }
    }
    
    /*
     *  @param string fragment for composing a valid ID string.
     *  @return unescaped fragment.
     */
    public static String unEscapeIdFragment(String string) throws IllegalArgumentException{
    	// Null becomes "". Otherwise this reverses escapeIdFragment, turning "+" back into a
    	// space. URLDecoder rejects a malformed % sequence with IllegalArgumentException.
    	if (string == null) return "";
        try {
            return URLDecoder.decode(string, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            if(logger.isErrorEnabled()){
                logger.error(e.getMessage());
            }
            return "";
        }
    }
    
    /* Wrapper method to generate JSONSchema for simple java class. */
	public static String generateJsonSchema(Class<?> clazz) {
		// Uses a fresh ObjectMapper on every call, so settings on the caller's mapper do not
		// affect the schema. Any failure is logged only at debug level and returns "", the same
		// value used for core types.
		String schema = "";
		ObjectMapper mapper;
		SchemaFactoryWrapper visitor;
		JsonSchema jsonSchema;
		try {
			mapper = new ObjectMapper();
			visitor = new SchemaFactoryWrapper();
			mapper.acceptJsonFormatVisitor(mapper.constructType(clazz), visitor);
			jsonSchema = visitor.finalSchema();
			schema = mapper.writeValueAsString(jsonSchema);
		} catch (JsonMappingException e) {
			logger.debug(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.UNABLE_TO_GENERATE_JSON_SCHEMA, clazz.getName(), e));
		} catch (JsonProcessingException e) {
			logger.debug(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.UNABLE_TO_GENERATE_JSON_SCHEMA, clazz.getName(), e));
		} catch (Exception e) {
			logger.debug(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.UNABLE_TO_GENERATE_JSON_SCHEMA, clazz.getName(), e));
		}
		return schema;
	}
	
    /* Wrapper method to generate JSONSchema for complex java classes. */
	public static String generateJsonSchema(Type clazz) {
		String schema = "";
		ObjectMapper mapper;
		SchemaFactoryWrapper visitor;
		JsonSchema jsonSchema;
		try {
			mapper = new ObjectMapper();
			visitor = new SchemaFactoryWrapper();
			mapper.acceptJsonFormatVisitor(mapper.constructType(clazz), visitor);
			jsonSchema = visitor.finalSchema();
			schema = mapper.writeValueAsString(jsonSchema);
		} catch (JsonMappingException e) {
			logger.debug(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.UNABLE_TO_GENERATE_JSON_SCHEMA, clazz.getClass().getName(), e));
		} catch (JsonProcessingException e) {
			logger.debug(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.UNABLE_TO_GENERATE_JSON_SCHEMA, clazz.getClass().getName(), e));
		} catch (Exception e) {
			logger.debug(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryLifecycleMessages.UNABLE_TO_GENERATE_JSON_SCHEMA, clazz.getClass().getName(), e));
		}
		return schema;
	}
	
	
	/**
	 * Like getType, but top-level objects also report their own type name. When no provider is
	 * cached for the runtime class, the result is null instead of the class name.
	 */
	public static String getTeaObjectType(BaseTeaObject member, Map<String, TeaObjectProvider<TeaObject>> teaObjectProviderCache) {
		if (member instanceof SingletonTeaObject) {
			return ((SingletonTeaObject) member).getTypeName();
		}
		if (member instanceof TopLevelTeaObject) {
			return ((TopLevelTeaObject) member).getTypeName();
		}
		String objectName = member.getClass().getName();
		TeaObjectProvider<TeaObject> teaObjectProvider = teaObjectProviderCache.get(objectName);
		if(teaObjectProvider != null) {
			return teaObjectProvider.getTypeName();
		}
		return null;
	}
}
