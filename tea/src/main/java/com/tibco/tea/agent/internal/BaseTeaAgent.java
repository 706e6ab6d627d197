/*
 * Collects an agent's description and registered instances, then turns them into the URI routing
 * table that AgentDispatcher serves. The constructor builds the shared Jackson mapper,
 * notification service, task manager and descriptor, then registers the core agent object type as
 * the first instance. Each registerInstance call scans an object for annotations, which fills the
 * descriptor's object types, requestDispatcherEntriesMap, the type metadata and the provider
 * cache. init() then validates that metadata, adds stats, bad-request and task-manager routes, and
 * hands the map to the dispatcher. After init, instance and resource-location registration throw
 * IllegalStateException, while the solution, listener and protocol setters shown carry no such
 * check.
 */
package com.tibco.tea.agent.internal;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.tibco.tea.agent.api.MethodType;
import com.tibco.tea.agent.api.SingletonTeaObject;
import com.tibco.tea.agent.api.TeaConcept;
import com.tibco.tea.agent.api.TeaConnectionObject;
import com.tibco.tea.agent.api.TeaLdapConfigurationListener;
import com.tibco.tea.agent.api.TeaObject;
import com.tibco.tea.agent.api.TeaObjectProvider;
import com.tibco.tea.agent.api.TeaSolution;
import com.tibco.tea.agent.api.TopLevelTeaObject;
import com.tibco.tea.agent.api.Version;
import com.tibco.tea.agent.api.WithNotifications;
import com.tibco.tea.agent.events.NotificationService;
import com.tibco.tea.agent.internal.metrics.MetricsRegistryImpl;
import com.tibco.tea.agent.internal.task.TaskManager;
import com.tibco.tea.agent.internal.types.AgentExtenderDetails;
import com.tibco.tea.agent.internal.types.AgentObjectType;
import com.tibco.tea.agent.internal.types.Entry;
import com.tibco.tea.agent.internal.types.EntryWithMapValue;
import com.tibco.tea.agent.internal.types.MapOfMap;
import com.tibco.tea.agent.messages.LibraryLifecycleMessages;
import com.tibco.tea.agent.messages.LibraryServiceMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;
import com.tibco.tea.agent.metrics.MetricsRegistry;
import com.tibco.tea.agent.support.TeaIllegalArgumentException;
import com.tibco.tea.agent.types.SpecialTypes;
import com.tibco.tea.transport.http.TeaCommunicationController;

import java.io.File;
import java.net.PasswordAuthentication;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseTeaAgent { 
    
    /**
     * Descriptor that accumulates name, version, protocol, flags and object types; the same
     * instance is handed to CoreAgentObjectType and the annotation scanners, so their changes show
     * up here.
     */
    private final AgentExtenderDetails extDetail = new AgentExtenderDetails();
    /**
     * Set only at the end of init(); registerInstance(s) and registerResourceLocation refuse to
     * run once it is true.
     */
    private boolean initialized = false;
	/**
	 * Enforces at most one TopLevelTeaObject per agent; it is set before scanning, so a scan that
	 * throws still leaves it true.
	 */
	private boolean isTopLevelObjectRegistered = false;
	private final TaskManager taskManager;
    protected final ObjectMapper objectMapper;
    /**
     * Route lists keyed by object type name. Annotation scanning creates and fills them, init()
     * appends to them, and agentDispatcher.init consumes them; init() expects a list to exist for
     * every object type in extDetail.
     */
    protected final Map<String, List<RequestDispatcherEntry>> requestDispatcherEntriesMap = new HashMap<String, List<RequestDispatcherEntry>>();
    /**
     * Keyed by object type name; validateExtenderDetails requires an entry with non-null getInfo
     * for every type in extDetail.
     */
    protected final Map<String, AgentObjectTypeMetadata> agentObjectTypeMetadataMap = new HashMap<String, AgentObjectTypeMetadata>();
    protected final MetricsRegistryImpl metricsRegistry = new MetricsRegistryImpl();
    /**
     * One cache shared by the scanners, CoreAgentObjectType and the default notification service.
     */
    protected final Map<String,TeaObjectProvider<TeaObject>> teaObjectProviderCache = new HashMap<String,TeaObjectProvider<TeaObject>>();
    private final CoreAgentObjectType agentObjectType;
    private final AgentDispatcher agentDispatcher;
    /**
     * Filled by registerInstance with SpecialTypes names when a connection object or an
     * LDAP-config-aware object is registered.
     */
    protected final Set<String> specialTypes;
    private final Map<String,Map<String,String>> extensionProperties;
	/**
	 * Stays null until setSeparator is called, so the constructor passes null to extDetail.
	 */
	private String separator;
	/**
	 * Protocol names stored in extDetail; the constructor starts every agent on WS_PROTOCOL, and
	 * setProtocol can replace it.
	 */
	private static final String REST_PROTOCOL = "REST";
	private static final String WS_PROTOCOL = "WS";
	private static final String DEFAULT_PROTOCOL = REST_PROTOCOL;
	private final NotificationService notifications;
    
	public String getSeparator() {
		return separator;
	}


	/**
	 * Writes both the local field and the descriptor so getSeparator and extDetail stay in step.
	 */
	public void setSeparator(String separator) {
		this.separator = separator;
		this.extDetail.setSeparator(separator);
	}


	/**
	 * name and version must be non-null, but agentInfo is passed through as given. The order
	 * matters: objectMapper must exist before createNotificationService uses it, and the
	 * notification service before TaskManager receives it. Because createNotificationService is
	 * overridable and runs here, an override executes before any subclass fields are initialised.
	 */
	protected BaseTeaAgent(String name, String version, String agentInfo){
        this.specialTypes = new HashSet<String>(); 
        this.extensionProperties = new HashMap<String,Map<String,String>>();
        if (name == null) {
			 throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.AGENTNAME_CANNOT_BE_NULL));
		}
        if (version == null) {
        	throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.AGENTVERSION_CANNOT_BE_NULL));
        }
        this.objectMapper = new ObjectMapper();
        // char[] values are written as JSON arrays of characters instead of strings, and
        // PasswordAuthentication is (de)serialized using the annotations declared on
        // PasswordAuthenticationMixin.
        objectMapper.configure(SerializationFeature.WRITE_CHAR_ARRAYS_AS_JSON_ARRAYS, true);
        objectMapper.addMixInAnnotations(PasswordAuthentication.class, PasswordAuthenticationMixin.class);
        this.notifications = this.createNotificationService();
        this.taskManager = new TaskManager(this.notifications);
		this.agentDispatcher = new AgentDispatcher();
		extDetail.setName(name);
		extDetail.setVersion(version);
		extDetail.setAgentInfo(agentInfo);
		extDetail.setProtocol(WS_PROTOCOL);
		extDetail.setMachineid(MachineUtil.getMachineID());
		extDetail.setIndexEnabled(true);
		extDetail.setLibraryVersion(Version.getVersion());
		extDetail.setExposePythonAPI(false);
		// Initializes extDetail with the current separator
		extDetail.setSeparator(this.separator);
        // The core type shares this descriptor, metrics registry and mapper, so its output
        // reflects later changes made through this class.
        agentObjectType = new CoreAgentObjectType(this.extDetail, this.metricsRegistry, this.objectMapper);
        agentObjectType.setTeaObjectProviderCache(teaObjectProviderCache);
        // Runs while initialized is still false, so the core agent type is scanned like any user
        // instance and gets its own route list.
        registerInstance(agentObjectType);
	}



    public void setTibcoHome(String tibcoHomePath, String productId) {
    		this.agentObjectType.setTibcoHome(tibcoHomePath, productId);
    }
    
    /**
     * Zero or negative sizes are ignored. The cast requires createNotificationService to have
     * returned a NotificationServiceImpl, otherwise a ClassCastException is thrown.
     */
    public void setEventNotificationBatchSize(int size) {
    		if (size > 0) {
    			((NotificationServiceImpl)this.notifications).setEventLimit(size);
    		}
    }
    
    /**
     * Same rules as the batch size: non-positive intervals are ignored and the service must be a
     * NotificationServiceImpl.
     */
    public void setEventNotificationInterval(int interval) {
    		if (interval > 0) {
    			((NotificationServiceImpl)this.notifications).setNotificationInterval(interval);
    		}
    }
    
    public void withDocumentation(String developerNotes) {
    		this.extDetail.setDeveloperNotes(developerNotes);
    }
    
    /**
     * Wraps the properties as one MapOfMap entry keyed by the extension type; for example ("x",
     * {a=1}) yields one entry "x" whose map holds a=1. Each call hands the descriptor a new
     * MapOfMap holding only that one type, and a null map throws NullPointerException at
     * entrySet().
     */
    public void withProductExtension(String productExtensionType, Map<String,String> extensionProperties) {
    		MapOfMap mapOfMap = new MapOfMap();
    		EntryWithMapValue entryWithMapValue = new EntryWithMapValue();
    		entryWithMapValue.setKey(productExtensionType);
    		com.tibco.tea.agent.internal.types.Map map = new com.tibco.tea.agent.internal.types.Map();
    		entryWithMapValue.setValue(map);
    		for (Map.Entry<String, String> mapEntry : extensionProperties.entrySet()) {
    			Entry entry = new Entry();
    			entry.setKey(mapEntry.getKey());
    			entry.setValue(mapEntry.getValue());
    			map.getEntries().add(entry);
    		}
    		mapOfMap.getEntries().add(entryWithMapValue);
    		this.extDetail.setExtensionProperties(mapOfMap);
    }
    
    /**
     * Overridable factory called from the constructor; the default is backed by the provider cache
     * and mapper.
     */
    protected NotificationService createNotificationService() {
    		return new NotificationServiceImpl(this.teaObjectProviderCache, this.objectMapper);
    }

    /**
     * This class returns null; a subclass that has a transport controller returns it.
     */
    protected TeaCommunicationController getCommController() {
    		return null;
    }
    
	
	/**
	 * Validation runs first so a type lacking metadata fails before any routes are added. The
	 * stats and unsupported-URI steps read the route lists created during registration, and the
	 * dispatcher must be initialised last, after every route is in the map.
	 */
	protected void init() {
		this.validateExtenderDetails();
		addRequestDispatcherForStats();
		this.addRequestDispatcherEntriesForNonSupportedURIs();
		this.addRequestDispatcherEntriesForTaskManager();
		this.agentDispatcher.init(requestDispatcherEntriesMap);
		this.initialized = true;
	}
	
	/**
	 * Only the list keyed "agent" receives task-manager routes, and the loop stops at that key; if
	 * no such type was registered, no task routes are added.
	 */
	private void addRequestDispatcherEntriesForTaskManager() {
		Iterator<Map.Entry<String, List<RequestDispatcherEntry>>> iterator = this.requestDispatcherEntriesMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, List<RequestDispatcherEntry>> entrySet = iterator.next();
			if (entrySet.getKey().equals("agent")) {
				this.taskManager.addRequestDispatcherEntries(entrySet.getValue(), objectMapper);
				return;
			}
		}
	}

	/**
	 * Logs, then throws RuntimeException naming the first object type that has no metadata entry
	 * or whose metadata has a null getInfo.
	 */
	private void validateExtenderDetails() {
		Iterator<AgentObjectType> iterator = this.extDetail.getObjectTypes().iterator();
		while (iterator.hasNext()) {
			AgentObjectType agentObjectType = iterator.next();
			if (!this.agentObjectTypeMetadataMap.containsKey(agentObjectType.getName())
					|| this.agentObjectTypeMetadataMap.get(agentObjectType.getName()).getInfo() == null) {
				TeaAgentUtil.logger.error(MessageConveyorFactory.getMessageConveyor()
						.getMessage(LibraryServiceMessages.GETINFO_METHOD_NOT_FOUND_FOR_AGENTOBJECTTYPE,
								agentObjectType.getName()));
				throw new RuntimeException(MessageConveyorFactory.getMessageConveyor()
						.getMessage(LibraryServiceMessages.GETINFO_METHOD_NOT_FOUND_FOR_AGENTOBJECTTYPE,
								agentObjectType.getName()));
			}
		}
	}

    /**
     * For each type, every capability it lacks (children, config or status) gets a READ route that
     * calls throwBadRequestException instead of matching nothing. A missing route list for a type
     * causes a NullPointerException on add.
     */
    private void addRequestDispatcherEntriesForNonSupportedURIs() {
        Iterator<AgentObjectType> iterator = this.extDetail.getObjectTypes().iterator();
        while (iterator.hasNext()) {
            AgentObjectType agentObjectType = iterator.next();
            List<RequestDispatcherEntry> requestDispatcherEntries = this.requestDispatcherEntriesMap.get(agentObjectType.getName());
            RequestTarget requestTarget = getRequestTargetForNotSupportURIs();
            if (!agentObjectType.getHasChildren()) {
                addRequestDispatcherEntriesForNonSupportedURIs(agentObjectType, requestDispatcherEntries,
                        requestTarget, "members");
            }
            if (!agentObjectType.getHasConfig()) {
                addRequestDispatcherEntriesForNonSupportedURIs(agentObjectType, requestDispatcherEntries,
                        requestTarget, "config");
            }
            if (!agentObjectType.getHasStatus()) {                
                addRequestDispatcherEntriesForNonSupportedURIs(agentObjectType, requestDispatcherEntries,
                    requestTarget, "status");
            }
        }
    }

    /**
     * Reflection failures are rethrown unchecked, because the method is looked up by a fixed name
     * on CoreAgentObjectType.
     */
    private RequestTarget getRequestTargetForNotSupportURIs() {
        RequestTarget requestTarget = null;
        try {
            requestTarget = new RequestTarget(CoreAgentObjectType.class.getDeclaredMethod("throwBadRequestException"), this.agentObjectType, this.objectMapper);
        } catch (SecurityException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        return requestTarget;
    }

    private void addRequestDispatcherEntriesForNonSupportedURIs(AgentObjectType agentObjectType,
            List<RequestDispatcherEntry> requestDispatcherEntries, RequestTarget requestTarget, String operationName) {
        String uriTemplate;
        // A top-level type has no key segment. For example, type "app" with "config" gives
        // "/app/config", while a non-top-level type "node" gives "/node/{key:.*}/config", where
        // the key may contain slashes.
        if (agentObjectType.getConcept().equals(TeaConcept.TOP_LEVEL.toString())) {
            uriTemplate = "/" + agentObjectType.getName() + "/" + operationName;
        } else {
            uriTemplate = "/" + agentObjectType.getName() + "/{key:.*}/" + operationName;
        }
        RequestDispatcherEntry requestDispatcherEntry = new RequestDispatcherEntry(
                uriTemplate, MethodType.READ, requestTarget);
        requestDispatcherEntries.add(requestDispatcherEntry);
    }

	/**
	 * Every type gets a READ route "/name/stats" bound to a StatsForAgentObject for that name; for
	 * type "server" that is "/server/stats". The "agent" type also gets a route "stats", with no
	 * leading slash, bound to CoreAgentObjectType.getAllStats.
	 */
	private void addRequestDispatcherForStats() {
		Iterator<AgentObjectType> iterator = this.extDetail.getObjectTypes().iterator();
		while (iterator.hasNext()) {
			AgentObjectType agentObjectType = iterator.next();
			List<RequestDispatcherEntry> requestDispatcherEntries = this.requestDispatcherEntriesMap
					.get(agentObjectType.getName());
			RequestTarget requestTarget = null;
			try {
				if (agentObjectType.getName().equals("agent")) {
					requestTarget = new RequestTarget(CoreAgentObjectType.class.getDeclaredMethod("getAllStats"), 
							this.agentObjectType, this.objectMapper);
					RequestDispatcherEntry requestDispatcherEntry = new RequestDispatcherEntry(
							"stats", MethodType.READ, requestTarget);
					requestDispatcherEntries.add(requestDispatcherEntry);			
				}
				requestTarget = new RequestTarget(StatsForAgentObject.class.getMethod("getStats", String.class),
						new StatsForAgentObject(agentObjectType.getName(), this.metricsRegistry), this.objectMapper);
				
				RequestDispatcherEntry requestDispatcherEntry = new RequestDispatcherEntry(
						"/" + agentObjectType.getName() + "/stats", MethodType.READ, requestTarget);
				requestDispatcherEntries.add(requestDispatcherEntry);			
			} catch (NoSuchMethodException ex) {
				throw new RuntimeException(ex);
			}

		}
	}
	
	/**
	 * The state check is made before any element, and a null array is rejected. Elements are
	 * registered in order, so if one fails, the earlier ones stay registered.
	 */
	public <T> void registerInstances(T... instance){
		if (initialized) {
			throw new IllegalStateException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.AGENT_ALREADY_INITIALIZED));
		}
		if (instance == null) {
			TeaAgentUtil.logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.INSTANCE_CANNOT_BE_NULL));
			throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.INSTANCE_CANNOT_BE_NULL));
		}
		for (int i = 0; i < instance.length; i++) {
			this.registerInstance(instance[i]);
		}
	}

    /**
     * Providers, top-level objects and singletons are scanned as object providers. Any other
     * instance has each class that getGeneralizations returns scanned separately. Notification
     * injection and special-type flags are then applied whichever path was taken.
     */
    public <T> void registerInstance(T instance) {
        if (initialized) {
            throw new IllegalStateException(MessageConveyorFactory.getMessageConveyor()
                    .getMessage(LibraryServiceMessages.AGENT_ALREADY_INITIALIZED));
        }
        if (instance == null) {
            TeaAgentUtil.logger.error(MessageConveyorFactory.getMessageConveyor()
                    .getMessage(LibraryServiceMessages.INSTANCE_CANNOT_BE_NULL));
            throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor()
                    .getMessage(LibraryServiceMessages.INSTANCE_CANNOT_BE_NULL));
        }
        if (instance instanceof TeaObjectProvider || instance instanceof TopLevelTeaObject 
        		|| instance instanceof SingletonTeaObject) {        		
			if (instance instanceof TopLevelTeaObject) {
				if (this.isTopLevelObjectRegistered) {
					TeaAgentUtil.logger.error(MessageConveyorFactory.getMessageConveyor()
							.getMessage(LibraryLifecycleMessages.CANNOT_REGISTER_MORE_THAN_ONE_TOPLEVELTEAOBJECT));
					throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor()
							.getMessage(LibraryLifecycleMessages.CANNOT_REGISTER_MORE_THAN_ONE_TOPLEVELTEAOBJECT));
				} else {
					this.isTopLevelObjectRegistered = true;
				}
			}
            TeaAgentUtil.scanObjectProviderForTeaAnnotations(instance, this.extDetail, this.requestDispatcherEntriesMap,
                    this.agentObjectTypeMetadataMap, this.objectMapper, this.teaObjectProviderCache,
                    this.taskManager);
        }
        else {
            // Annotations may sit on superclasses or interfaces, so each generalization is scanned
            // against the same instance.
            Set<Class<?>> classes = TeaAgentUtil.getGeneralizations(instance.getClass());
            Iterator<Class<?>> iterator = classes.iterator();
            while (iterator.hasNext()) {
                Class<?> cl = iterator.next();
                // The guard avoids formatting the message when trace logging is off.
                if (TeaAgentUtil.logger.isTraceEnabled()) {
                    TeaAgentUtil.logger.trace(MessageConveyorFactory.getMessageConveyor()
                            .getMessage(LibraryServiceMessages.PROCESSING_CLASS_FOR_ANNOTATIONS_FOR_INSTANCE, cl.toString(), instance.toString()));
                }
                TeaAgentUtil.scanForTeaAnnotations(instance, cl, this.extDetail, this.requestDispatcherEntriesMap,
                        this.teaObjectProviderCache, this.agentObjectTypeMetadataMap, this.objectMapper, this.taskManager);
            }
        }
        // Injects the agent's single shared notification service into the instance.
        if (instance instanceof WithNotifications) {
        		((WithNotifications) instance).setNotificationService(this.notifications);
        }		
        if (instance instanceof TeaConnectionObject) {
        		this.specialTypes.add(SpecialTypes.CONNECTION.toString());
        }
        if (instance instanceof TeaLdapConfigurationAware) {
    			this.specialTypes.add(SpecialTypes.LDAP_CONFIG_AWARE.toString());
        }
    }

	/**
	 * There is no initialized check, so solutions can be added after init; a null solution is
	 * logged and rejected.
	 */
	public void registerSolution(TeaSolution solution) {
		if (solution != null) {
    		this.agentObjectType.addTeaSolution(solution);
		}
		else {
			TeaAgentUtil.logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.CANNOT_REGISTER_NULL_SOLUTION));
			throw new TeaIllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.CANNOT_REGISTER_NULL_SOLUTION));
		}
	}

	/**
	 * Accepts any name with non-whitespace content. A rejected name is reported with a cause: null
	 * yields SOLUTION_NAME_NULL, and "  " trims to empty and yields SOLUTION_NAME_EMPTY.
	 */
	public void unregisterSolution(String solutionName) {
        if (solutionName != null && !solutionName.trim().isEmpty()) {
            this.agentObjectType.removeTeaSolution(solutionName);
        } else {
            String cause;
            if (solutionName == null) {
               cause = MessageConveyorFactory.getMessageConveyor()
                    .getMessage(LibraryServiceMessages.SOLUTION_NAME_NULL);            
         } else if (solutionName.trim().isEmpty()) {
              cause = MessageConveyorFactory.getMessageConveyor()
                     .getMessage(LibraryServiceMessages.SOLUTION_NAME_EMPTY);        
             } else {
                cause = MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.UNKNOWN);
             }
             TeaAgentUtil.logger.error(MessageConveyorFactory.getMessageConveyor()
                     .getMessage(LibraryServiceMessages.CANNOT_UNREGISTER_SOLUTION, solutionName, cause));
             throw new TeaIllegalArgumentException(MessageConveyorFactory.getMessageConveyor()
                     .getMessage(LibraryServiceMessages.CANNOT_UNREGISTER_SOLUTION, solutionName, cause));
         }
     }

    /**
     * Names are processed in order, and the first invalid name throws, leaving the earlier
     * removals in effect.
     */
    public void unregisterSolutions(String... solutionNames) {
        if (solutionNames == null) {            
            TeaAgentUtil.logger.error(MessageConveyorFactory.getMessageConveyor()
                    .getMessage(LibraryServiceMessages.CANNOT_UNREGISTER_NULL_SOLUTIONS));
            throw new TeaIllegalArgumentException(MessageConveyorFactory.getMessageConveyor()
                    .getMessage(LibraryServiceMessages.CANNOT_UNREGISTER_NULL_SOLUTIONS));

        }
        
        for (String solutionName : solutionNames) {
            this.unregisterSolution(solutionName);
        }
    }

	/**
	 * The listener is added before the LDAP branch runs. An LDAP listener also registers a
	 * placeholder instance through registerInstance, so after init that call throws
	 * IllegalStateException even though the listener was already added.
	 */
	public void addEventListener(EventListener eventListener) {
        if (eventListener != null) {
            agentObjectType.addEventListener(eventListener);
            //To trigger processing of LDAP connections
            if (eventListener instanceof TeaLdapConfigurationListener) {
                registerInstance(new TeaLdapConfigurationAwareImpl());
            }
        } else {
            TeaAgentUtil.logger.error(MessageConveyorFactory.getMessageConveyor()
                    .getMessage(LibraryServiceMessages.CANNOT_ADD_NULL_EVENT_LISTENER));
            throw new TeaIllegalArgumentException(MessageConveyorFactory.getMessageConveyor()
                    .getMessage(LibraryServiceMessages.CANNOT_ADD_NULL_EVENT_LISTENER));
        }
    }

	/**
	 * A null array is rejected up front, while a null element fails inside registerSolution after
	 * the preceding solutions have been registered.
	 */
	public void registerSolutions(TeaSolution... solution) {
		if (solution == null) {
			TeaAgentUtil.logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.CANNOT_REGISTER_NULL_SOLUTIONS));
			throw new TeaIllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.CANNOT_REGISTER_NULL_SOLUTIONS));
		}
		for (TeaSolution s : solution) {
			registerSolution(s);
		}
	}
	
	/**
	 * The directory must exist, and a null argument throws NullPointerException at exists(). The
	 * descriptor always advertises the fixed URI "/agent/resources" for it.
	 */
	public void registerResourceLocation(File resourceLocation) {
		if (initialized) {
			throw new IllegalStateException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.AGENT_ALREADY_INITIALIZED));
		}
        if (!resourceLocation.exists()) {
        		throw new TeaIllegalArgumentException(MessageConveyorFactory.getMessageConveyor()
        				.getMessage(LibraryLifecycleMessages.RESOURCE_LOCATION_PATH_NOT_EXIST, resourceLocation.getAbsolutePath()));
        }
        this.extDetail.setAgentResourceUri("/agent/resources");
        this.agentObjectType.setResourceLocation(resourceLocation);
	}

	public MetricsRegistry getMetricsRegistry() {
		return metricsRegistry;
	}

    public NotificationService getNotificationService() {
    		return this.notifications;
    }

	public AgentDispatcher getAgentDispatcher() {
		return agentDispatcher;
	}

	public void disableIndex() {
		extDetail.setIndexEnabled(false);
	}

	public String getProtocol() {
		return extDetail.getProtocol();
	}

	/**
	 * The value is stored without validation, so any string replaces the WS default.
	 */
	public void setProtocol(String protocol) {
		this.extDetail.setProtocol(protocol);
	}

	protected AgentExtenderDetails getExtenderDetails() {
		return extDetail;
	}

    protected CoreAgentObjectType getAgentObjectType() {
        return agentObjectType;
    }
    
	/**
	 * Placeholder registered when an LDAP listener is added, with fixed names and the RESOURCE
	 * concept. Its interface makes registerInstance add LDAP_CONFIG_AWARE to specialTypes.
	 */
	private static class TeaLdapConfigurationAwareImpl implements TeaLdapConfigurationAware{

		@Override
		public String getTypeName() {
			return "tea-ldap-config-aware-type";
		}

		@Override
		public String getTypeDescription() {
			return "tea-ldap-config-aware-type-description";
		}

		@Override
		public TeaConcept getConcept() {
			return TeaConcept.RESOURCE;
		}

		@Override
		public String getName() {
			return "tea-ldap-config-aware-name";
		}

		@Override
		public String getDescription() {
			return "tea-ldap-config-aware-description";
		}
		
	}
	
	

}
