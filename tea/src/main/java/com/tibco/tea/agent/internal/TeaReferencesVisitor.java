/*
 * Turns each method carrying a TeaReference annotation into reference metadata plus a read
 * endpoint. visit checks the name, visibility and return type, and works out the customization and
 * multiplicity once. Then, for each agent object type the method applies to, it checks the
 * parameters, appends an AgentObjectReference to that type and registers a READ dispatcher entry
 * whose target is a RequestTargetForReference. The dispatcher-entry map, the class-level type set
 * and the provider cache come from the caller and are shared with it. visit adds to the map and to
 * each type's reference list.
 */
package com.tibco.tea.agent.internal;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tibco.tea.agent.annotations.Customize;
import com.tibco.tea.agent.annotations.TeaReference;
import com.tibco.tea.agent.api.BaseTeaObject;
import com.tibco.tea.agent.api.MethodType;
import com.tibco.tea.agent.api.SingletonTeaObject;
import com.tibco.tea.agent.api.TeaConcept;
import com.tibco.tea.agent.api.TeaObject;
import com.tibco.tea.agent.api.TeaObjectProvider;
import com.tibco.tea.agent.api.TopLevelTeaObject;
import com.tibco.tea.agent.internal.types.AgentExtenderDetails;
import com.tibco.tea.agent.internal.types.AgentObjectReference;
import com.tibco.tea.agent.internal.types.AgentObjectType;
import com.tibco.tea.agent.messages.LibraryLifecycleMessages;
import com.tibco.tea.agent.messages.LibraryServiceMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;
import com.tibco.tea.agent.types.AgentObjectIdentifier;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TeaReferencesVisitor {

	private final AgentExtenderDetails extInfo; 
	/**
	 * Entries are added under the agent object type name through
	 * TeaAgentUtil.storeRequestDispatcherEntry, so this caller-owned map grows with every visited
	 * reference method.
	 */
	private final Map<String, List<RequestDispatcherEntry>> requestDispatcherEntries; 
	private final ObjectMapper objectMapper;
	private final Set<AgentObjectType> classLevelAgentObjectTypes; 
	/**
	 * Keyed by class name; getReferenceType uses it to find a type name when no explicit reference
	 * type is given, and each request target receives it too.
	 */
	private final Map<String, TeaObjectProvider<TeaObject>> teaObjectProviderCache;
	
	public TeaReferencesVisitor(AgentExtenderDetails extInfo, Map<String, List<RequestDispatcherEntry>> requestDispatcherEntries, 
			Set<AgentObjectType> classLevelAgentObjectTypes, Map<String, TeaObjectProvider<TeaObject>> teaObjectProviderCache, ObjectMapper objectMapper)
	{
		this.extInfo = extInfo; 		
		this.requestDispatcherEntries = requestDispatcherEntries; 
		this.classLevelAgentObjectTypes = classLevelAgentObjectTypes; 
		this.teaObjectProviderCache = teaObjectProviderCache;
		this.objectMapper = objectMapper; 
	}
	
	public void visit(Method method, Object instance)
	{
		// Methods without the annotation are skipped entirely, so visit can be called on every
		// method of a class.
		TeaReference tref = method.getAnnotation(TeaReference.class);
		if (tref != null)
		{
			validateReferenceName(tref.name());
			validateIsPublic(method);
			Customize customize = method.getAnnotation(Customize.class); 
			final Object customization; 
			if (customize != null)
			{
				// Parsed once per method and shared by every reference created for it below, one
				// per matching agent object type.
				customization = TeaAgentUtil.convertPropertiesStringToJsonObject(customize.value());
			}
			else
			{
				customization = null; 
			}
			// Computed before validateReturnType. A non-Collection parameterized return type is
			// therefore only inspected here, and validateReturnType then rejects it.
			boolean multiplicity = getMultiplicity(method); 
			Class<?> returnClass = validateReturnType(method); 
			// One method may serve several agent object types; each gets its own reference entry
			// and its own dispatcher entry.
			Set<AgentObjectType> agentObjectTypes = TeaAgentUtil.getTeaObjectType(classLevelAgentObjectTypes, method, tref.objectType(), extInfo);
			for (AgentObjectType agentObjectType : agentObjectTypes)
			{
				// Checked per type because the allowed parameters depend on whether that type is
				// top-level.
				validateMethodParameters(method, agentObjectType, instance);
				
				// add a reference to the AgentObjectType metadata
				AgentObjectReference ref = new AgentObjectReference();
				ref.setName(tref.name());
				ref.setType(getReferenceType(tref.referenceType(), returnClass));
				ref.setCustomization(customization);
				ref.setMultiplicity(multiplicity);
				agentObjectType.getReferences().add(ref);
				
				RequestTarget requestTarget = new RequestTargetForReference(method, instance, objectMapper);
				requestTarget.setReturnReferences(true); 
				requestTarget.setTeaObjectProviderCache(teaObjectProviderCache); 
				String uriTemplate;
				// For a top-level type named Machine and reference hosts this gives
				// /Machine/reference/hosts. Any other concept gives
				// /Machine/{key:.*}/reference/hosts, whose key pattern .* also matches values
				// containing slashes.
				if (agentObjectType.getConcept().equals(TeaConcept.TOP_LEVEL.toString()))
				{
					uriTemplate = "/" + agentObjectType.getName() + "/reference/" + tref.name() ;
				}
				else
				{
					uriTemplate = "/" + agentObjectType.getName() + "/{key:.*}/reference/" + tref.name() ;
				}
				// register a request dispatcher entry for reading the reference
				TeaAgentUtil.storeRequestDispatcherEntry(requestDispatcherEntries, agentObjectType.getName(), new RequestDispatcherEntry(uriTemplate,
						MethodType.READ, requestTarget));
			}
		}		
	}
	
	private static void validateReferenceName(String referenceName)
	{
		// Only the space character is rejected; tabs and other whitespace pass.
		if ( referenceName.contains(" ") )
		{
			TeaAgentUtil.throwRuntimeException(MessageConveyorFactory.getMessageConveyor()
					.getMessage(LibraryLifecycleMessages.REF_NAME_SHOULD_NOT_HAVE_SPACE,
							new Object[] {referenceName}));
					
		}

	}
	
	private static void validateIsPublic(Method method)
	{
		// Reflective invocation later would fail on a non-public method, so this is rejected up
		// front at registration.
		if (!Modifier.isPublic(method.getModifiers()))
		{
			TeaAgentUtil.throwRuntimeException(MessageConveyorFactory.getMessageConveyor()
					.getMessage(LibraryLifecycleMessages.NON_PUBLIC_METHOD_CANNOT_BE_USED_AS_GETREFERENCE_METHOD,
							new Object[] {method}));
					
		}

	}
	
	/**
	 * Yields a qualified id of the form name:version:type, with each fragment passed through
	 * escapeIdFragment. For extender ext, version 1.0 and reference type Node the result is the
	 * escaped form of ext:1.0:Node. With no explicit type, the return class's provider supplies
	 * the type name. The result is null when no type is given and the class has no cached
	 * provider.
	 */
	public String getReferenceType(String referenceType, Class<?> returnType)
	{
		if (referenceType != null && !referenceType.isEmpty())
		{
			// A colon marks an already-qualified id, which is returned unchanged.
			if (referenceType.contains(":") )
			{
				return referenceType; 
			}
			else
			{
				// assume it's a type of the same agent extender
				return TeaAgentUtil.escapeIdFragment(extInfo.getName()) + ":" + 
					   TeaAgentUtil.escapeIdFragment(extInfo.getVersion()) + ":" +
					   TeaAgentUtil.escapeIdFragment(referenceType);
			}
		}
		else
		{
			// look up the return type among the registered TeaObject providers
			TeaObjectProvider<TeaObject> teaObjectProvider  = teaObjectProviderCache.get(returnType.getName()); 
			if (teaObjectProvider != null)
			{
				return TeaAgentUtil.escapeIdFragment(extInfo.getName()) + ":" + 
					   TeaAgentUtil.escapeIdFragment(extInfo.getVersion()) + ":" +
					   TeaAgentUtil.escapeIdFragment(teaObjectProvider.getTypeName());
			}
		}
		return null; 
	}

	/**
	 * Returns true for a Collection return type such as List<Foo>, or for an array class such as
	 * Foo[]. For another parameterized type like Holder<Foo[]>, only the first type argument is
	 * checked for being an array class. A generic array argument such as T[] is not a Class, so it
	 * gives false.
	 */
	private boolean getMultiplicity(Method method)
	{
		Type returnType = null; 
		if (method.getGenericReturnType() instanceof ParameterizedType)
		{
			if (Collection.class.isAssignableFrom((Class<?>) ((ParameterizedType)method.getGenericReturnType()).getRawType()))
			{
				return true; 
			}
			else
			{
				// pick the first type argument
				returnType = ((ParameterizedType)method.getGenericReturnType()).getActualTypeArguments()[0];
			}
		}
		else
		{
			returnType = method.getGenericReturnType(); 
		}
		if ( (returnType instanceof Class) && ((Class<?>) returnType).isArray())
		{
			// an array
			return true; 
		}
		return false;
	}

	/**
	 * Reduces the return type to its element class: List<Foo> gives Foo, Foo[] gives Foo, Foo
	 * gives Foo. The result must be assignable to AgentObjectIdentifier or BaseTeaObject. A
	 * wildcard argument such as List<? extends Foo> is not a Class and is rejected at the second
	 * check. A raw List stays List and fails the assignability check.
	 */
	private Class<?> validateReturnType(Method method)
	{
		Type returnType = null; 
		if (method.getGenericReturnType() instanceof ParameterizedType)
		{
			if (Collection.class.isAssignableFrom((Class<?>) ((ParameterizedType)method.getGenericReturnType()).getRawType()))
			{
				// pick the component type ( type argument is single) 
				returnType = ((ParameterizedType)method.getGenericReturnType()).getActualTypeArguments()[0];
			}
			else
			{
				TeaAgentUtil.throwRuntimeException(
						MessageConveyorFactory.getMessageConveyor().getMessage(
								LibraryLifecycleMessages.RELATIONSHIP_METHOD_CANNOT_RETURN_PARAMETERIZED_TYPE_WHICH_IS_NOT_COLLECTION) +
								MessageConveyorFactory.getMessageConveyor().getMessage(
								LibraryLifecycleMessages.RELATIONSHIP_METHOD_SHOULD_RETURN_COLLECTION_OF_AOI)); 
			}
		}
		else
		{
			returnType = method.getGenericReturnType(); 
		}
		if (returnType instanceof Class)
		{
			if ( ((Class<?>) returnType).isArray())
			{
				returnType = ((Class<?>) returnType).getComponentType();
			}
		}
		else
		{
			TeaAgentUtil.throwRuntimeException(
					MessageConveyorFactory.getMessageConveyor().getMessage(
							LibraryLifecycleMessages.RELATIONSHIP_METHOD_CANNOT_RETURN_SIMPLE_TYPE) +
							MessageConveyorFactory.getMessageConveyor().getMessage(
							LibraryLifecycleMessages.RETURN_AGENTOBJECTIDENTIFIER_OR_SUBCLASS_OR_ARRAY_OF_THOSE));
		}
		Class<?> returnClass = (Class<?>) returnType;

		if (!AgentObjectIdentifier.class.isAssignableFrom(returnClass) && !BaseTeaObject.class.isAssignableFrom(returnClass))
		{
			TeaAgentUtil.throwRuntimeException(
					MessageConveyorFactory.getMessageConveyor().getMessage(
							LibraryLifecycleMessages.METHOD_CANNOT_BE_USED_AS_GETREFERENCE_METHOD) +
							MessageConveyorFactory.getMessageConveyor().getMessage(
							LibraryLifecycleMessages.RETURN_AGENTOBJECTIDENTIFIER_OR_SUBCLASS_OR_ARRAY_OF_THOSE));
		}
		return returnClass;
	}

	/**
	 * 
	 * @param method - to be validated 
	 * 		for top-level agent object types - no parameters
	 * 		for other agent object types - a single String key
	 * @param agentObjectType - agent object
	 * @param instance - the object declaring the method
	 */
	private static void validateMethodParameters(Method method,
			AgentObjectType agentObjectType, Object instance)
	{
		Class<?>[] parameterTypes = method.getParameterTypes(); 
		// For provider, singleton or top-level instances a wrong parameter count is only logged
		// and registration continues. The other branches throw.
		if ( instance instanceof TeaObjectProvider<?> || instance instanceof SingletonTeaObject || instance instanceof TopLevelTeaObject)
		{
			// providers, singletons and top-level objects should take no parameters; only logged
			if (parameterTypes.length != 0)
			{
				TeaAgentUtil.logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(
						LibraryLifecycleMessages.METHOD_CANNOT_BE_USED_AS_GETREFERENCE_METHOD_FOR_AGENTOBJECTTYPE,
						new Object[] {method, agentObjectType.getName()}));
			}
		}
		else
		{
			if (agentObjectType.getConcept().equals(TeaConcept.TOP_LEVEL.toString()))
			{
				if (parameterTypes.length != 0)
				{
					TeaAgentUtil.throwRuntimeException(MessageConveyorFactory.getMessageConveyor().getMessage(
						LibraryLifecycleMessages.METHOD_CANNOT_BE_USED_AS_GETREFERENCE_METHOD_FOR_AGENTOBJECTTYPE,
						new Object[] {method, agentObjectType.getName()}));
				}
			}
			else 
			{
				// otherwise there should only be a key (String)
				if (parameterTypes.length != 1 || !parameterTypes[0].equals(String.class))
				{
					TeaAgentUtil.throwRuntimeException(MessageConveyorFactory.getMessageConveyor().getMessage(
					LibraryLifecycleMessages.METHOD_CANNOT_BE_USED_AS_GETREFERENCE_METHOD_FOR_AGENTOBJECTTYPE_SHOULD_HAVE_ONLY_ONE_STRING_PARAM,
					new Object[] {method, agentObjectType.getName()}));
				}
			}
		}
	}


	public static final class RequestTargetForReference extends RequestTarget {

		
		/**
		 * Private, so instances are created only by the enclosing visitor.
		 */
		private RequestTargetForReference(Method method, Object instance,
				ObjectMapper objectMapper)
		{
			super(method, instance, objectMapper);
		}
		
		@Override
		public Object doInvoke(Map<String, Object> argMap) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
		{
			Object inst = getInstance(); 
			// For a provider, the target object is looked up per request from the key entry of
			// argMap. A non-String key fails the cast with ClassCastException.
			if (inst instanceof TeaObjectProvider<?>)
			{
				inst = ((TeaObjectProvider<?>) inst).getInstance((String) argMap.get("key")); 
			}
			try
			{
				// Argument conversion can raise IOException. It is rethrown as
				// IllegalArgumentException with the cause kept, while exceptions from the
				// reflective invoke propagate unchanged.
				Object[] arguments = getArguments(argMap, getObjectMapper());
				return getMethod().invoke(inst, arguments);
			}
			catch (IOException e)
			{
				// thrown if the content cannot be parsed into an argument
				throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.UNABLE_TO_READ_JSON_VALUE), e); 
			}
		}
		
	}
	
}
