/*
 * Exposes the agent itself as a singleton managed object whose annotated operations answer server
 * requests and relay server notifications to registered listeners. The requests cover extender
 * details, solution definitions, host network, memory, CPU and process statistics, installed-home
 * lookups and details of other local JVMs. Two pieces of state tie the methods together.
 * metadataChanges is marked by addTeaSolution and removeTeaSolution, then read and reset by ping.
 * needsConnectionDetails starts true and is cleared once a server URL reaches a registered
 * registration listener, and ping reports that flag on every call. Host figures are read from
 * Sigar, java.net and java.lang.management and copied field by field into the agent's own transfer
 * types.
 */
package com.tibco.tea.agent.internal;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tibco.cldops.agent.DynamicAgentLoader;
import com.tibco.cldops.agent.FilePostClient;
import com.tibco.cldops.agent.JVMMetrics;
import com.tibco.cldops.agent.PostClient;
import com.tibco.tea.agent.annotations.TeaOperation;
import com.tibco.tea.agent.annotations.TeaParam;
import com.tibco.tea.agent.api.LdapRealmConfig;
import com.tibco.tea.agent.api.MethodType;
import com.tibco.tea.agent.api.SingletonTeaObject;
import com.tibco.tea.agent.api.TeaAgentRegistrationListener;
import com.tibco.tea.agent.api.TeaConcept;
import com.tibco.tea.agent.api.TeaLdapConfigurationEvent;
import com.tibco.tea.agent.api.TeaLdapConfigurationListener;
import com.tibco.tea.agent.api.TeaObject;
import com.tibco.tea.agent.api.TeaObjectProvider;
import com.tibco.tea.agent.api.TeaServerInfo;
import com.tibco.tea.agent.api.TeaSession;
import com.tibco.tea.agent.api.TeaSessionEvent;
import com.tibco.tea.agent.api.TeaSessionListener;
import com.tibco.tea.agent.api.TeaSolution;
import com.tibco.tea.agent.api.TeaSolutionDefinition;
import com.tibco.tea.agent.api.TeaSolutionReference;
import com.tibco.tea.agent.api.Version;
import com.tibco.tea.agent.api.WithConfig;
import com.tibco.tea.agent.api.WithStatus;
import com.tibco.tea.agent.events.Event;
import com.tibco.tea.agent.internal.metrics.MetricsRegistryImpl;
import com.tibco.tea.agent.internal.types.AgentExtenderDetails;
import com.tibco.tea.agent.internal.types.AgentExtenderInfo;
import com.tibco.tea.agent.internal.types.AgentMetrics;
import com.tibco.tea.agent.internal.types.AgentPersistenceConfig;
import com.tibco.tea.agent.internal.types.InetAddress;
import com.tibco.tea.agent.internal.types.InterfaceAddress;
import com.tibco.tea.agent.internal.types.MemoryStats;
import com.tibco.tea.agent.internal.types.NetInterfaceConfig;
import com.tibco.tea.agent.internal.types.NetInterfaceStat;
import com.tibco.tea.agent.internal.types.NetworkInterface;
import com.tibco.tea.agent.internal.types.NetworkInterfaceInfo;
import com.tibco.tea.agent.internal.types.OsProcess;
import com.tibco.tea.agent.internal.types.OsProcesses;
import com.tibco.tea.agent.internal.types.ProcCpuDetails;
import com.tibco.tea.agent.internal.types.ProcCredentials;
import com.tibco.tea.agent.internal.types.ProcExeDetails;
import com.tibco.tea.agent.internal.types.ProcFdDetails;
import com.tibco.tea.agent.internal.types.ProcMemoryDetails;
import com.tibco.tea.agent.internal.types.ProcStateDetails;
import com.tibco.tea.agent.internal.types.ProcTimeDetails;
import com.tibco.tea.agent.messages.LibraryServiceMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;
import com.tibco.tea.agent.support.TeaException;
import com.tibco.tea.agent.support.TeaIllegalArgumentException;
import com.tibco.tea.agent.types.AgentObjectStatus;
import com.tibco.tea.installinfo.InstalledProductDetails;
import com.tibco.tea.installinfo.TibcoHome;
import com.tibco.tea.transport.http.TeaWebSocket;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.net.SocketException;
import java.net.URLEncoder;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hyperic.sigar.Cpu;
import org.hyperic.sigar.Mem;
import org.hyperic.sigar.ProcCpu;
import org.hyperic.sigar.ProcCred;
import org.hyperic.sigar.ProcCredName;
import org.hyperic.sigar.ProcExe;
import org.hyperic.sigar.ProcFd;
import org.hyperic.sigar.ProcMem;
import org.hyperic.sigar.ProcStat;
import org.hyperic.sigar.ProcState;
import org.hyperic.sigar.ProcTime;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.SigarException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementing WithStatus and WithConfig lets the framework obtain a status from getStatus and a
 * MachineConfig from getConfig, alongside the annotated operations.
 */
public class CoreAgentObjectType implements SingletonTeaObject, WithStatus, WithConfig<MachineConfig> {

	/**
	 * When this system property is present it overrides the isJVMInfoEnabled field in both
	 * directions, because it is parsed with Boolean.parseBoolean.
	 */
	private static final String JVM_INFO_ENABLED = "tea.agent.jvminfo.enabled";
    /**
     * Base directory for the JSON files that attached JVMs write; getJVMInfo falls back to the
     * user.home property when this is unset.
     */
    private static final String JVM_INFO_DATA_DIR = "tea.agent.cldops.data";
    private static final String USER_HOME = "user.home";
    /**
     * Default set through enableJVMInfo; it is consulted only while the JVM_INFO_ENABLED property
     * is absent.
     */
    private boolean isJVMInfoEnabled = false;
    private static final String RUNNING = "RUNNING";
    private final AgentExtenderDetails extDetail;
    private File resourceLocation;
    private final MetricsRegistryImpl metricsRegistry;
    final static String AGENT_RESOURCES="resources";
    /**
     * Static, so every instance shares one metrics helper; it supplies the uptime reported by
     * getStatus.
     */
    private static VMMetricsUtil vmMetricsUtil = VMMetricsUtil.getInstance();
    /**
     * Tracks whether solutions changed since the previous ping; ping hands out a clone and then
     * resets it, so each change is reported once.
     */
    private final MetadataChanges metadataChanges = new MetadataChanges();
    /**
     * A single reply object is reused by every ping call, and its fields are overwritten each
     * time, so a caller that holds an earlier reply sees it change.
     */
    private final PingReply pingReply;
    /**
     * Keyed by TeaSolution.getKey(); adding a solution under an existing key replaces it, and
     * HashMap iteration gives getTeaSolutionDefinitions no fixed order.
     */
    private final Map<String, TeaSolution> teaSolutions = new HashMap<>();
    private final Logger logger = LoggerFactory.getLogger(CoreAgentObjectType.class.getName());
    /**
     * Handed to TeaSolutionReference.withMembers in getTeaSolution; it stays null until
     * setTeaObjectProviderCache is called.
     */
    private Map<String, TeaObjectProvider<TeaObject>> teaObjectProviderCache;
    /**
     * Holds one listener of each kind; addEventListener replaces the session and registration
     * listeners but refuses a second LDAP listener.
     */
    private TeaSessionListener sessionListener;
    private TeaAgentRegistrationListener agentRegistrationListener;
    private TeaLdapConfigurationListener ldapConfigurationListener;
    private AgentPersistenceConfig agentPersistenceConfig;
    private final ObjectMapper objectMapper;
    private String tibcoHomePath = null;
    private String productId = null;
    /**
     * Stays true until setConnectionDetails passes a server URL to a registration listener; ping
     * copies it into every reply so the server knows whether to resend connection details.
     */
    private boolean needsConnectionDetails = true;
    /**
     * Lower-cased operating system name, passed to MachineUtil.getTibcoProcesses when it filters
     * processes.
     */
    private final String osName = System.getProperty("os.name").toLowerCase();
    /**
     * Overwritten on every getJVMInfo call with the property value or the user.home fallback.
     */
    private String cldopsDataDir = null;

    /**
     * extDetail must be non-null because its name and version are read at once. The ping reply is
     * built here around the same metadataChanges instance that later calls mutate, and it starts
     * with needsConnectionDetails true.
     */
    public CoreAgentObjectType(AgentExtenderDetails extDetail, MetricsRegistryImpl metricsRegistry,ObjectMapper objectMapper) {
        this.extDetail = extDetail;
        this.metricsRegistry = metricsRegistry;
        this.pingReply = new PingReply(this.extDetail.getName(), this.extDetail.getVersion(), this.metadataChanges, needsConnectionDetails);
        this.objectMapper = objectMapper;
    }

    /**
     * Returns the very object given to the constructor rather than a copy.
     */
    @TeaOperation(name = "extender", description = "return agent extender details", methodType = MethodType.READ)
    public AgentExtenderDetails getExtenderDetails() {
        return extDetail;
    }


    /**
     * Besides returning the copied extender fields plus the library version, a non-null request
     * also applies the connection headers as a side effect, so this read can register the agent
     * with the server.
     */
    @TeaOperation(name = "info", description = "return agent extender info", methodType = MethodType.READ)
    public AgentExtenderInfo getExtenderInfo(HttpServletRequest httpRequest) throws Exception
    {
    	AgentExtenderInfo extInfo = new AgentExtenderInfo();
    	extInfo.setId(extDetail.getId());
    	extInfo.setName(extDetail.getName());
    	extInfo.setVersion(extDetail.getVersion());
    	extInfo.setAgentInfo(extDetail.getAgentInfo());
    	extInfo.setProtocol(extDetail.getProtocol());
        extInfo.setMachineid(extDetail.getMachineid());
        extInfo.setIndexEnabled(extDetail.getIndexEnabled());
        extInfo.setLibraryVersion(Version.getVersion());
        extInfo.setExposePythonAPI(extDetail.getExposePythonAPI());
        if(httpRequest != null) {
        	setConnectionDetailsFromHttpRequest(httpRequest);
        }
        else {
            // With no request there are no headers to read, so connection details stay unchanged
            // and ping keeps asking for them.
            if(logger.isWarnEnabled()) {
                logger.warn(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.HTTPREQUEST_NOT_FOUND_WHEN_GETTING_EXTENDERINFO_AGENT));
            }
        }
        return extInfo;
    }
    
    /**
     * Reads two headers. "agentpersistenceconfig" is parsed as JSON with the injected mapper, and
     * a malformed value throws before the "teaserverurl" header is read, so neither detail is
     * applied. A missing header leaves the matching value null.
     */
    private void setConnectionDetailsFromHttpRequest(HttpServletRequest httpRequest) throws Exception {
    	AgentPersistenceConfig agentPersistenceConfig = null;
    	String teaServerURL = null;
    	String agentPersistenceConfigStr = null;
    	if((agentPersistenceConfigStr = httpRequest.getHeader("agentpersistenceconfig")) != null) {
    		agentPersistenceConfig = this.objectMapper.readValue(agentPersistenceConfigStr, AgentPersistenceConfig.class);
    	}
    	teaServerURL = httpRequest.getHeader("teaserverurl");
        setConnectionDetails(teaServerURL, agentPersistenceConfig);
    }
    
    /**
     * The persistence config and the server URL are handled independently. The URL is acted on
     * only when a registration listener exists; otherwise needsConnectionDetails stays true and
     * ping keeps requesting details.
     */
    private void setConnectionDetails(String teaServerURL, AgentPersistenceConfig agentPersistenceConfig) throws Exception
    {
		if(agentPersistenceConfig != null) {
			setAgentPersistenceConfig(agentPersistenceConfig);
		}
		if(teaServerURL != null &&  agentRegistrationListener != null) {
	    	// The flag is cleared before the listener runs, so it stays false even if
	    	// onAgentRegistered throws. Every later call that carries a URL notifies the listener
	    	// again.
	    	needsConnectionDetails = false;
			agentRegistrationListener.onAgentRegistered(new TeaServerInfo(teaServerURL));
		}
		else {
            if(logger.isTraceEnabled()) {
                logger.trace(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.TEASERVERURL_NOT_FOUND_WHEN_SETTING_CONNECTIONDETAILS_AGENT));
            }
		}
    }
    
    /**
     * Applies the same connection headers as the info operation but returns nothing; without a
     * request it only traces.
     */
    @TeaOperation(name = "secondRegistration", description = "notification for second registration", methodType = MethodType.READ)
    public void secondRegistration(HttpServletRequest httpRequest) throws Exception
    {
        if(httpRequest != null) {
        	setConnectionDetailsFromHttpRequest(httpRequest);
        }
        else {
            if(logger.isTraceEnabled()) {
                logger.trace(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.HTTPREQUEST_NOT_FOUND_WHEN_DOING_SECONDREGISTRATION_AGENT));
            }
        }

    }
    
    /**
     * Streams whatever FileUtil.copyFile writes for resourceLocation as a zip body with a 5 * 1024
     * = 5120 byte copy buffer, or answers 404 when no location has been set.
     */
    @TeaOperation(name = "resources", description = "returns all the stats", methodType = MethodType.READ)
    public void returnAgentResources(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
    	if(getResourceLocation() != null) {
    		response.setContentType("application/zip");
        	response.setHeader("Content-Disposition","inline; filename=resource.zip;");
            ServletOutputStream servletOutputStream = response.getOutputStream();
            ZipOutputStream zipOutputStream = new ZipOutputStream(servletOutputStream);
            byte[] b = new byte[5 * 1024];
            FileUtil.copyFile(getResourceLocation(), "", zipOutputStream, b);
            zipOutputStream.flush();
            // Closing the ZipOutputStream finishes the archive; until then the zip is incomplete.
            // As a filter stream it also closes the servlet stream beneath it.
            zipOutputStream.close();
            servletOutputStream.flush();
    	}
    	else {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
    	}

    }

    /**
     * Delegates to the metrics registry; it is not an annotated operation, so it is only called
     * from code.
     */
    public AgentMetrics getAllStats() {
        return this.metricsRegistry.getMetricsUpdate();
    }

    /**
     * Always throws, with status 400, and never returns normally.
     */
    public void throwBadRequestException() throws TeaException {
        throw new TeaException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.REQUEST_URI_NOT_SUPPORTED_BY_AGENT)).withHttpStatusCode(HttpServletResponse.SC_BAD_REQUEST);
    }
    
    /**
     * Stays null until setResourceLocation is called, and in that state the resources operation
     * replies 404.
     */
    public File getResourceLocation() {
		return resourceLocation;
	}


	public void setResourceLocation(File resourceLocation) {
		this.resourceLocation = resourceLocation;
	}


	/**
	 * Both the object name and the type name are "agent".
	 */
	@Override
    public String getName() {
        return "agent";
    }

    @Override
    public String getDescription() {
        return "Tea Agent";
    }

    @Override
    public String getTypeName() {
        return "agent";
    }

    @Override
    public String getTypeDescription() {
        return "Tea Agent Object Type";
    }

    @Override
    public TeaConcept getConcept() {
        return TeaConcept.GROUP;
    }

	/**
	 * The state is always the constant RUNNING; only the uptime varies, and it is read from the
	 * shared VMMetricsUtil.
	 */
	@Override
	public AgentObjectStatus getStatus() {
		AgentObjectStatus agentStatus = new AgentObjectStatus();
		agentStatus.setState(RUNNING);
		agentStatus.setUptime(vmMetricsUtil.getUptime());
		return agentStatus;
	}

    /**
     * Marks the metadata as changed even when an equal solution is re-added under the same key, so
     * the next ping always reports a change.
     */
    public void addTeaSolution(TeaSolution teaSolution) {
        this.teaSolutions.put(teaSolution.getKey(), teaSolution);
        this.metadataChanges.setSolutionsChanged(true);
    }

    /**
     * Removes by map key. An unknown key throws TeaIllegalArgumentException and leaves the change
     * flag untouched.
     */
    public void removeTeaSolution(String teaSolutionName) {
        TeaSolution removedSolution = this.teaSolutions.remove(teaSolutionName);
        if (removedSolution != null) {
            this.metadataChanges.setSolutionsChanged(true);
        } else {
            throw new TeaIllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.SOLUTION_NOT_EXIST, teaSolutionName));
        }
    }

    /**
     * Dispatch follows the order of the instanceof tests. An object implementing several listener
     * interfaces is stored only under the first match, with the session listener checked first.
     * Any other listener type throws.
     */
    public void addEventListener(EventListener eventListener) {
        if (eventListener instanceof TeaSessionListener) {
        	this.sessionListener = (TeaSessionListener) eventListener;
        } else if (eventListener instanceof TeaAgentRegistrationListener) {
            this.agentRegistrationListener =  (TeaAgentRegistrationListener) eventListener;
        } else if (eventListener instanceof TeaLdapConfigurationListener) {
            // Only one LDAP listener may ever be registered; a second attempt throws rather than
            // replacing the first.
            if (this.ldapConfigurationListener != null) {
                throw new TeaIllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.LDAP_CONFIGURATION_LISTENER_ALREADY_REGISTERED));
            }
            this.ldapConfigurationListener =  (TeaLdapConfigurationListener) eventListener;
        } else {
            throw new TeaIllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.UNSUPPORTED_EVENT_LISTENER));
        }
    }

    /**
     * Builds an ADD event from the realm configuration alone. With no LDAP listener registered the
     * notification is dropped without error.
     */
    @TeaOperation(name = "ldap-realm-added", description = "handle realm added notification from the server", methodType = MethodType.UPDATE)
    public void onRealmAddedNotification(@TeaParam(name = "realmName", description = "realmName Parameter") String realmName,
									    @TeaParam(name = "ldapConfig", description = "LDAP Realm Configuration") LdapRealmConfig ldapRealmConfig) {
        if(ldapConfigurationListener != null) {
            this.ldapConfigurationListener.onRealmAdded(new TeaLdapConfigurationEvent(TeaLdapConfigurationEvent.TYPE.ADD, ldapRealmConfig));
        }
    }

    /**
     * Same as the add handler, but raises an UPDATE event through onRealmUpdated.
     */
    @TeaOperation(name = "ldap-realm-updated", description = "handle realm updated notification from the server", methodType = MethodType.UPDATE)
    public void onRealmUpdatedNotification(@TeaParam(name = "realmName", description = "realmName Parameter") String realmName,
    									   @TeaParam(name = "ldapConfig", description = "LDAP Realm Configuration") LdapRealmConfig ldapRealmConfig) {
        if(ldapConfigurationListener != null) {
            this.ldapConfigurationListener.onRealmUpdated(new TeaLdapConfigurationEvent(TeaLdapConfigurationEvent.TYPE.UPDATE, ldapRealmConfig));
        }
    }

    /**
     * A DELETE event carries only the realm name, since no configuration is supplied for a deleted
     * realm.
     */
    @TeaOperation(name = "ldap-realm-deleted", description = "handle realm deleted notification from the server", methodType = MethodType.UPDATE)
    public void onRealmDeletedNotification(@TeaParam(name = "realmName", description = "realmName Parameter") String realmName) {
        if(ldapConfigurationListener != null) {
            this.ldapConfigurationListener.onRealmDeleted(new TeaLdapConfigurationEvent(TeaLdapConfigurationEvent.TYPE.DELETE, realmName));
        }
    }

    /**
     * Wraps the session in a TeaSessionEvent; the notification is ignored when no session listener
     * is registered.
     */
    @TeaOperation(name = "sessionDestroyed", description = "handle notifications from the server for the session destroyed event", methodType = MethodType.UPDATE)
    public void onSessionDestroyedNotification(@TeaParam(name = "sessionId", description = "TeaSession Parameter") TeaSession session) {
        if(sessionListener != null) {
            this.sessionListener.onSessionDestroyed(new TeaSessionEvent(session));
        }
    }

    /**
     * Builds one definition per stored solution from its key, description, config and
     * customization. No solutions give an empty array, and the order follows HashMap iteration.
     */
    @TeaOperation(name = "solutions", description = "return solution definitions", methodType = MethodType.READ)
    public TeaSolutionDefinition[] getTeaSolutionDefinitions() {
        List<TeaSolutionDefinition> teaSolutionDescriptions = new ArrayList<>();
        Iterator<Map.Entry<String, TeaSolution>> iter = this.teaSolutions.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry<String, TeaSolution> teaSolutionEntry = iter.next();
            TeaSolution teaSolution = teaSolutionEntry.getValue();
            TeaSolutionDefinition teaSolutionDescription = new TeaSolutionDefinition(teaSolution.getKey(), teaSolution.getDescription(), teaSolution.getConfig(), teaSolution.getCustomization());
            teaSolutionDescriptions.add(teaSolutionDescription);
        }
        return teaSolutionDescriptions.toArray(new TeaSolutionDefinition[0]);
    }

    /**
     * A null key throws INVALID_SOLUTION_KEY with the text "Null", and an unknown key throws
     * SOLUTION_NOT_FOUND_FOR_KEY. Otherwise the solution's members are resolved against the
     * provider cache, which may still be null.
     */
    @TeaOperation(name = "solution", description = "return solution with the specified key", methodType = MethodType.READ)
    public TeaSolutionReference getTeaSolution(@TeaParam(name = "key", description = "key of solution") String key) {
		if (key != null) {
			TeaSolution teaSolution = this.teaSolutions.get(key);
			if (teaSolution == null) {
				throw new TeaIllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.SOLUTION_NOT_FOUND_FOR_KEY, key));
			}
			return new TeaSolutionReference().withKey(teaSolution.getKey()).withDescription(teaSolution.getDescription())
					.withMembers(teaSolution.getMembers(), this.teaObjectProviderCache);
		}
		throw new TeaIllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.INVALID_SOLUTION_KEY, "Null"));
	}
    
    /**
     * When JVM info is disabled this logs at debug level and returns an empty immutable map
     * instead of listing processes.
     */
    @TeaOperation(name = "jvm-pids", description = "return map of running Java PIDs against their display names", methodType = MethodType.READ)
    public Map<String, String> getRunningJavaPIDs() throws Exception {
    	if(isJVMInfoEnabled()) {
    		return DynamicAgentLoader.getRunningJavaPIDs();
    	}
    	else {
        logger.debug(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.JVM_INFO_DISABLED));
    	}
    	return Collections.emptyMap();
    }
    
    /**
     * Returns the target JVM's metrics as a JSON-derived map, or an empty map when the feature is
     * disabled or no readable file is found.
     */
    @TeaOperation(name = "jvm-info", description = "return JVM info", methodType = MethodType.READ)
    public Map<String, Object> getJVMInfo(@TeaParam(name = "pid", description = "JVM PID") String pid,
    								      @TeaParam(name = "jvmdisplayName", description = "JVM display name") String jvmDisplayName) throws Exception {
    	if(isJVMInfoEnabled()) {

    		// attach LI only if it is not this current JVM
    		if (MachineUtil.getPid() == Long.parseLong(pid)) {
    			JVMMetrics jvmMetrics = new JVMMetrics(false);
    			// For the agent's own process the metrics are rendered with toString, encoded in
    			// the platform charset and parsed back into a map; a parse failure gives an empty
    			// map.
    			return readJsonStream(new ByteArrayInputStream(jvmMetrics.toString().getBytes()));
    		}

    		// The file name joins the pid with the URL-encoded display name. For example, pid
    		// "1234" with "my app" gives "1234_my+app", while a null or empty name gives "1234_".
    		String displayName = ((jvmDisplayName != null) && !jvmDisplayName.isEmpty()) ? jvmDisplayName : "";
    		String jsonFileName = pid + "_" + URLEncoder.encode(displayName, "UTF-8");

    		cldopsDataDir = System.getProperty(JVM_INFO_DATA_DIR);
    		if(cldopsDataDir == null) {
    			cldopsDataDir = System.getProperty(USER_HOME);
    		}

    		// Attaches to the target pid with the file protocol, the name built above and the data
    		// directory. The result is then looked for as a .json file under that directory.
    		DynamicAgentLoader.attach(pid, DynamicAgentLoader.getThisJarLocation(), null, PostClient.Protocol.FILE,
    				jsonFileName, cldopsDataDir, 1000L, 60000L, false, false, false);

    		// The post location is concatenated directly onto the data directory with no separator
    		// added, so the file path is that string, a separator, the name and ".json".
    		Path cldOpsAgentDataDir = Paths.get(cldopsDataDir + FilePostClient.getFilePostLocation());
    		File fileToRead = new File(cldOpsAgentDataDir.toString() + File.separator + jsonFileName + ".json");

    		if(fileToRead.exists()) {
    			return readJsonStream(new FileInputStream(fileToRead));
    		}
    		// When the exact file is absent, MachineUtil.getFile searches the directory for the
    		// name instead. Any failure here is logged and falls through to the empty map.
    		try {
    			fileToRead = MachineUtil.getFile(cldOpsAgentDataDir, jsonFileName + ".json");
    			return readJsonStream(new FileInputStream(fileToRead));
    		} catch (Exception e) {
    			if(logger.isErrorEnabled()) {
    				logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.ERROR_GATHERING_JVM_INFO), e);
    			}
    		} 
    	}
    	else {
    		logger.debug(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.JVM_INFO_DISABLED));
    	}
    	return Collections.emptyMap();
    }
    
    /**
     * A null stream yields an empty mutable map. A fresh ObjectMapper is built on each call rather
     * than using the injected one, and parse errors print a stack trace and return an empty map.
     */
    private Map<String, Object> readJsonStream(InputStream inputStream) {
    	if (inputStream == null) {
    		return new HashMap<>();
    	}
    	ObjectMapper objectMapper = new ObjectMapper();
    	TypeReference<HashMap<String, Object>> typeRef = new TypeReference<HashMap<String, Object>>() {};
    	try {
    		return objectMapper.readValue(inputStream, typeRef);
    	} catch (Exception e) {
    		e.printStackTrace();
    		return new HashMap<>();
    	}
    }

    /**
     * A null address yields an empty InetAddress rather than null, so callers always receive an
     * object. getCanonicalHostName and getHostName can trigger reverse name lookups, which can
     * make this call slow.
     */
    private InetAddress assembleInetAddress(java.net.InetAddress inetAddress) throws Exception
    {
        InetAddress inetAddr = new InetAddress();
        if(inetAddress != null)
        {
            inetAddr.setAddress(inetAddress.getAddress());
            inetAddr.setAnyLocalAddress(inetAddress.isAnyLocalAddress());
            inetAddr.setCanonicalHostName(inetAddress.getCanonicalHostName());
            inetAddr.setHashCode(inetAddress.hashCode());
            inetAddr.setHostAddress(inetAddress.getHostAddress());
            inetAddr.setHostName(inetAddress.getHostName());
            inetAddr.setLinkLocalAddress(inetAddress.isLinkLocalAddress());
            inetAddr.setMcGlobal(inetAddress.isMCGlobal());
            inetAddr.setMcLinkLocal(inetAddress.isMCLinkLocal());
            inetAddr.setMcNodeLocal(inetAddress.isMCNodeLocal());
            inetAddr.setMcOrgLocal(inetAddress.isMCOrgLocal());
            inetAddr.setMcSiteLocal(inetAddress.isMCSiteLocal());
            inetAddr.setMulticastAddress(inetAddress.isMulticastAddress());
            inetAddr.setSiteLocalAddress(inetAddress.isSiteLocalAddress());
        }
        return inetAddr;
    }

    /**
     * getBroadcast returns null for IPv6 addresses, and assembleInetAddress turns that into an
     * empty object.
     */
    private InterfaceAddress assembleInterfaceAddress(java.net.InterfaceAddress interfaceAddress) throws Exception
    {
        InterfaceAddress interfaceAddr = new InterfaceAddress();
        if(interfaceAddress != null)
        {
            interfaceAddr.setAddress(assembleInetAddress(interfaceAddress.getAddress()));
            interfaceAddr.setBroadcast(assembleInetAddress(interfaceAddress.getBroadcast()));
            interfaceAddr.setHashCode(interfaceAddress.hashCode());
            interfaceAddr.setNetworkPrefixLength(interfaceAddress.getNetworkPrefixLength());
        }
        return interfaceAddr;
    }

    /**
     * Copies a java.net interface recursively: the parent and every sub-interface are assembled by
     * the same method. A null argument yields an empty NetworkInterface, which is also what sits
     * at the top of each parent chain. A sub-interface's copy therefore carries a fresh copy of
     * its parent.
     */
    private  NetworkInterface assembleNetworkInterface(java.net.NetworkInterface defaultNetworkInterface) throws Exception
    {
        NetworkInterface netInterface = new NetworkInterface();

        if(defaultNetworkInterface != null) {
            netInterface.setDisplayName(defaultNetworkInterface.getDisplayName());
            netInterface.setHardwareAddress(defaultNetworkInterface.getHardwareAddress());
            netInterface.setHashCode(defaultNetworkInterface.hashCode());
            netInterface.setLoopBack(defaultNetworkInterface.isLoopback());
            netInterface.setMtu(defaultNetworkInterface.getMTU());
            netInterface.setName(defaultNetworkInterface.getName());
            netInterface.setParent(assembleNetworkInterface(defaultNetworkInterface.getParent()));
            netInterface.setPointToPoint(defaultNetworkInterface.isPointToPoint());
            netInterface.setSupportsMulticast(defaultNetworkInterface.supportsMulticast());
            netInterface.setUp(defaultNetworkInterface.isUp());
            netInterface.setVirtual(defaultNetworkInterface.isVirtual());

            // Adds into the list held by the new object, which relies on getInetAddresses
            // returning a non-null, mutable list.
            List<InetAddress> inetAddresses = netInterface.getInetAddresses();
            Enumeration<java.net.InetAddress> enumInetAddress = defaultNetworkInterface.getInetAddresses();

            while (enumInetAddress.hasMoreElements()) {
                java.net.InetAddress inetAddr = enumInetAddress.nextElement();
                inetAddresses.add(assembleInetAddress(inetAddr));
            }

            List<InterfaceAddress> interfaceAddresses = netInterface.getInterfaceAddresses();
            List<java.net.InterfaceAddress> interfaceAddrs = defaultNetworkInterface.getInterfaceAddresses();
            Iterator<java.net.InterfaceAddress> iter = interfaceAddrs.iterator();
            while(iter.hasNext()) {
                java.net.InterfaceAddress interfaceAddr = iter.next();
                interfaceAddresses.add(assembleInterfaceAddress(interfaceAddr));
            }

            List<NetworkInterface> subInterfaces = netInterface.getSubInterfaces();
            Enumeration<java.net.NetworkInterface> enumSubInterfaces = defaultNetworkInterface.getSubInterfaces();
            while(enumSubInterfaces.hasMoreElements()) {
                java.net.NetworkInterface netInterfaceAddr = enumSubInterfaces.nextElement();
                subInterfaces.add(assembleNetworkInterface(netInterfaceAddr));
            }

        }
        return netInterface;

    }

    /**
     * Lists every interface the JVM can see and converts each one, including its nested parents
     * and sub-interfaces.
     */
    @TeaOperation(name = "network-interfaces", description = "return networkInterfaces", methodType = MethodType.READ)
    public NetworkInterface[] getNetworkInterfaces() throws Exception {
        Enumeration<java.net.NetworkInterface> networkInterEnum = java.net.NetworkInterface.getNetworkInterfaces();
        List<NetworkInterface> networkInterList = new ArrayList<>();
        while(networkInterEnum.hasMoreElements()) {
           java.net.NetworkInterface netInter =  networkInterEnum.nextElement();
           networkInterList.add(assembleNetworkInterface(netInter));
        }
        return networkInterList.toArray(new NetworkInterface[0]);
    }

    /**
     * Interface names come from Sigar. If that listing fails or is empty, an empty array is
     * returned.
     */
    @TeaOperation(name = "network-interfaceinfos", description = "return network interfaces information", methodType = MethodType.READ)
    public NetworkInterfaceInfo[] getNetworkInterfaceInfos(){
        Sigar sigar = new Sigar();
        String netInterfaces[] = null;
        try {
            netInterfaces = sigar.getNetInterfaceList();
        }catch (SigarException e) {
            if(logger.isErrorEnabled()) {
                logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.ERROR_IN_GETNETINTERFACELIST),e);
            }
        }
        if(netInterfaces != null && netInterfaces.length >0 ){
            List<NetworkInterfaceInfo> networkInterfaceInfoList = new ArrayList<>();
            for(String netInterface : netInterfaces){
                    NetworkInterfaceInfo info = new NetworkInterfaceInfo();
                    try {
                        java.net.NetworkInterface networkInterface = null;
                        // A SocketException only logs; the null interface then makes the config
                        // fall back to Sigar's own IPv4 address.
                        try{
                            networkInterface = java.net.NetworkInterface.getByName(netInterface);
                        }catch (SocketException e) {
                            if(logger.isErrorEnabled()){
                                logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.ERROR_IN_GETTING_NETWORKINTERFACE_BYNAME, netInterface),e);
                            }
                        }
                            // A SigarException from either the config or the stat call skips this
                            // interface entirely, because the add below is never reached.
                            info.setNetInterfaceConfig(assembleNetInterfaceConfig(sigar.getNetInterfaceConfig(netInterface), networkInterface));
                            info.setNetInterfaceStat(assembleNetInterfaceStat(sigar.getNetInterfaceStat(netInterface)));
                        networkInterfaceInfoList.add(info);
                    }catch (SigarException e) {
                        if(logger.isErrorEnabled()){
                            logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.ERROR_ASSEMBLING_NETWORKINTERFACEINFO),e);
                        }
                    }
            }
            return networkInterfaceInfoList.toArray(new NetworkInterfaceInfo[0]);
        }
        return new NetworkInterfaceInfo[0];
    }



    /**
     * With a java.net interface, the IPv4 and IPv6 addresses come from MachineUtil over its
     * interface addresses. Without one, Sigar's address is used and IPv6 is null. A null Sigar
     * config yields an empty config.
     */
    public NetInterfaceConfig assembleNetInterfaceConfig(org.hyperic.sigar.NetInterfaceConfig netInterfaceConfig, java.net.NetworkInterface networkInterface){
        NetInterfaceConfig config = new NetInterfaceConfig();
        if(netInterfaceConfig != null) {
            if(networkInterface != null) {
                config.setAddress(MachineUtil.assembleIpv4Addresses(networkInterface.getInterfaceAddresses()));
                config.setIpv6address(MachineUtil.assembleIpv6Addresses(networkInterface.getInterfaceAddresses()));
            }else {
                config.setAddress(netInterfaceConfig.getAddress());
                config.setIpv6address(null);
            }
            config.setBroadcast(netInterfaceConfig.getBroadcast());
            config.setDescription(netInterfaceConfig.getDescription());
            config.setDestination(netInterfaceConfig.getDestination());
            config.setFlags(netInterfaceConfig.getFlags());
            config.setHwaddr(netInterfaceConfig.getHwaddr());
            config.setMetric(netInterfaceConfig.getMetric());
            config.setMtu(netInterfaceConfig.getMtu());
            config.setName(netInterfaceConfig.getName());
            config.setNetmask(netInterfaceConfig.getNetmask());
            config.setType(netInterfaceConfig.getType());
        }
        return config;
    }

    /**
     * Copies Sigar's receive and transmit counters one by one; a null input yields an empty stat
     * object.
     */
    public NetInterfaceStat assembleNetInterfaceStat(org.hyperic.sigar.NetInterfaceStat netInterfaceStat){
        NetInterfaceStat stat = new NetInterfaceStat();
        if(netInterfaceStat != null) {
            stat.setRxBytes(netInterfaceStat.getRxBytes());
            stat.setRxDropped(netInterfaceStat.getRxDropped());
            stat.setRxErrors(netInterfaceStat.getRxErrors());
            stat.setRxFrame(netInterfaceStat.getRxFrame());
            stat.setRxOverruns(netInterfaceStat.getRxOverruns());
            stat.setRxPackets(netInterfaceStat.getRxPackets());
            stat.setSpeed(netInterfaceStat.getSpeed());
            stat.setTxBytes(netInterfaceStat.getTxBytes());
            stat.setTxCarrier(netInterfaceStat.getTxCarrier());
            stat.setTxCollisions(netInterfaceStat.getTxCollisions());
            stat.setTxDropped(netInterfaceStat.getTxDropped());
            stat.setTxErrors(netInterfaceStat.getTxErrors());
            stat.setTxOverruns(netInterfaceStat.getTxOverruns());
            stat.setTxPackets(netInterfaceStat.getTxPackets());
        }
        return stat;
    }

    /**
     * Reads the operating system name, version, architecture and processor count from the MX bean
     * and the host name and address through MachineUtil. A new object is built on every call.
     */
    @Override
    public MachineConfig getConfig() {
        OperatingSystemMXBean  operatingSystemMXBean = ManagementFactory.getOperatingSystemMXBean();
        return new MachineConfig(operatingSystemMXBean.getName(), operatingSystemMXBean.getVersion(), operatingSystemMXBean.getArch(),
                operatingSystemMXBean.getAvailableProcessors(), MachineUtil.getHostName(), MachineUtil.getHostAddress());
    }

    /**
     * Wraps the JVM's default file system in a new FileSystemInfo on each call.
     */
    @TeaOperation(name = "filesystem", description = "return file System details", methodType = MethodType.READ)
    public FileSystemInfo getFileSystem()
    {
        FileSystem defaultFileSystem = FileSystems.getDefault();
        return new FileSystemInfo(defaultFileSystem);
    }

    /**
     * Takes one Sigar memory snapshot per call; any SigarException propagates to the caller.
     */
    @TeaOperation(name = "memory-stats", description = "return memory statistics", methodType = MethodType.READ)
    public MemoryStats getMemoryStats() throws Exception
    {
        Mem mem =  new Sigar().getMem();
        MemoryStats memoryStats=new MemoryStats();
        memoryStats.setRam(mem.getRam());
        memoryStats.setTotal(mem.getTotal());
        memoryStats.setUsed(mem.getUsed());
        memoryStats.setActualUsed(mem.getActualUsed());
        memoryStats.setActualFree(mem.getActualFree());
        return memoryStats;
    }

    /**
     * Summary counts and the pid list come first, and a failure there propagates. Each detail
     * group per pid is then fetched in its own try, so a process that exits or denies access keeps
     * an entry with only that group unset.
     */
    @TeaOperation(name = "os-processes", description = "return OS processes details", methodType = MethodType.READ)
    public OsProcesses getOsProcesses() throws Exception
    {
        Sigar sigar = new Sigar();
        ProcStat procStat  =  sigar.getProcStat();
        OsProcesses osProcesses = new OsProcesses();
        osProcesses.setIdle(procStat.getIdle());
        osProcesses.setRunning(procStat.getRunning());
        osProcesses.setSleeping(procStat.getSleeping());
        osProcesses.setStopped(procStat.getStopped());
        osProcesses.setThreads(procStat.getThreads());
        osProcesses.setTotal(procStat.getTotal());
        osProcesses.setZombie(procStat.getZombie());
        long pids[] = sigar.getProcList();

        if(logger.isDebugEnabled()) {
            logger.debug(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.LIST_OF_PIDS_FOUND,Arrays.toString(pids)));
        }

        for(long pid:pids){
            OsProcess osProcess = new OsProcess();
            try {
                ProcCpu procCpu = sigar.getProcCpu(pid);
                ProcCpuDetails procCpuDetails = new ProcCpuDetails();
                procCpuDetails.setLastTime(procCpu.getLastTime());
                procCpuDetails.setPercent(procCpu.getPercent());
                procCpuDetails.setStartTime(procCpu.getStartTime());
                procCpuDetails.setSys(procCpu.getSys());
                procCpuDetails.setTotal(procCpu.getTotal());
                procCpuDetails.setUser(procCpu.getUser());
                osProcess.setProcCpuDetails(procCpuDetails);
            }catch (SigarException  sigarException){
                if(logger.isWarnEnabled()) {
                    logger.warn(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.ERROR_GETTING_CPU_DETAILS, pid), sigarException.getLocalizedMessage());
                }
            }

            try {
                ProcCred procCred  = sigar.getProcCred(pid);
                // Credentials need both the numeric and the named call; if either fails, the whole
                // credentials group is left unset.
                ProcCredName procCredName = sigar.getProcCredName(pid);
                ProcCredentials procCredentials = new ProcCredentials();
                procCredentials.setEgid(procCred.getEgid());
                procCredentials.setEuid(procCred.getEuid());
                procCredentials.setGid(procCred.getGid());
                procCredentials.setGroup(procCredName.getGroup());
                procCredentials.setUid(procCred.getUid());
                procCredentials.setUser(procCredName.getUser());
                osProcess.setProcCredentials(procCredentials);
            }catch (Exception sigarException ){
                if(logger.isWarnEnabled()) {
                    logger.warn(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.ERROR_GETTING_CREDENTIALS_DETAILS), sigarException.getLocalizedMessage());
                }
            }

            try {
                ProcExe procExe = sigar.getProcExe(pid);
                ProcExeDetails procExeDetails = new ProcExeDetails();
                procExeDetails.setCwd(procExe.getCwd());
                procExeDetails.setName(procExe.getName());
                osProcess.setProcExeDetails(procExeDetails);
            }catch (SigarException sigarException) {
                if(logger.isWarnEnabled()) {
                    logger.warn(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.ERROR_GETTING_EXECUTABLE_DETAILS), sigarException.getLocalizedMessage());
                }
            }
            try {
                ProcFd procFd = sigar.getProcFd(pid);
                ProcFdDetails procFdDetails = new ProcFdDetails();
                procFdDetails.setTotal(procFd.getTotal());
                osProcess.setProcFdDetails(procFdDetails);
            }catch (SigarException  sigarException){
                if(logger.isWarnEnabled()) {
                    logger.warn(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.ERROR_GETTING_FILEDESCRIPTOR_DETAILS), sigarException.getLocalizedMessage());
                }
            }
            try {
                ProcMem procMem = sigar.getProcMem(pid);
                ProcMemoryDetails procMemoryDetails = new ProcMemoryDetails();
                procMemoryDetails.setMajorFaults(procMem.getMajorFaults());
                procMemoryDetails.setMinorFaults(procMem.getMinorFaults());
                procMemoryDetails.setPageFaults(procMem.getPageFaults());
                procMemoryDetails.setResident(procMem.getResident());
                procMemoryDetails.setShare(procMem.getShare());
                procMemoryDetails.setSize(procMem.getSize());
                osProcess.setProcMemoryDetails(procMemoryDetails);
            }catch (Exception sigarException){
                if(logger.isWarnEnabled()) {
                    logger.warn(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.ERROR_GETTING_MEMORY_DETAILS), sigarException.getLocalizedMessage());
                }
            }
            try {
                ProcState procState = sigar.getProcState(pid);
                ProcStateDetails procStateDetails = new ProcStateDetails();
                procStateDetails.setName(procState.getName());
                procStateDetails.setNice(procState.getNice());
                // The pid is taken from the loop variable rather than from Sigar's state record.
                procStateDetails.setPid(pid);
                procStateDetails.setPPid(procState.getPpid());
                procStateDetails.setPriority(procState.getPriority());
                procStateDetails.setProcessor(procState.getProcessor());
                // Sigar reports state as a single char, which is stored as a one-character string.
                procStateDetails.setState(String.valueOf(procState.getState()));
                procStateDetails.setThreads(procState.getThreads());
                procStateDetails.setTty(procState.getTty());
                osProcess.setProcStateDetails(procStateDetails);
            }catch (Exception sigarException){
                if(logger.isWarnEnabled()) {
                    logger.warn(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.ERROR_GETTING_STATE_DETAILS), sigarException.getLocalizedMessage());
                }
            }
            try {
                ProcTime procTime = sigar.getProcTime(pid);
                ProcTimeDetails procTimeDetails = new ProcTimeDetails();
                procTimeDetails.setStartTime(procTime.getStartTime());
                procTimeDetails.setSys(procTime.getSys());
                procTimeDetails.setTotal(procTime.getTotal());
                procTimeDetails.setUser(procTime.getUser());
                osProcess.setProcTimeDetails(procTimeDetails);
            }catch (Exception sigarException){
                if(logger.isWarnEnabled()) {
                    logger.warn(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.ERROR_GETTING_TIME_DETAILS),sigarException.getLocalizedMessage());
                }
            }

            // The process is added even when every detail group failed, so the list length always
            // matches the pid list.
            osProcesses.getOsProcess().add(osProcess);
        }
        return osProcesses;
    }

    /**
     * Any exception is logged and the stats are returned empty, since the setters run only after
     * both sources were obtained. The load average is negative on platforms where the MX bean
     * cannot supply it.
     */
    @TeaOperation(name = "cpu-stats", description = "return cpu statistics", methodType = MethodType.READ)
    public CpuStats getCpuStats() throws Exception
    {
        CpuStats cpuStats = new CpuStats();
        try {
            OperatingSystemMXBean operatingSystemMXBean = ManagementFactory.getOperatingSystemMXBean();
            Cpu cpu = new Sigar().getCpu();

            if(operatingSystemMXBean != null && cpu != null) {
                cpuStats.setAvgLoad(operatingSystemMXBean.getSystemLoadAverage());
                cpuStats.setIdle(cpu.getIdle());
                cpuStats.setIrq(cpu.getIrq());
                cpuStats.setNice(cpu.getNice());
                cpuStats.setSoftirq(cpu.getSoftIrq());
                cpuStats.setStolen(cpu.getStolen());
                cpuStats.setSys(cpu.getSys());
                cpuStats.setTotal(cpu.getTotal());
                cpuStats.setUser(cpu.getUser());
                cpuStats.setWait(cpu.getWait());
            }
        }catch (Exception e){
            if(logger.isErrorEnabled()){
                logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.ERROR_GETTING_CPU_STATS), e);
            }
        }
        return cpuStats;
    }
    
    @TeaOperation(name = "ping", description = "return ping reply", methodType = MethodType.READ)
    public PingReply ping() throws Exception
    {
    	// For example, after addTeaSolution the next ping carries a clone of the changes and
    	// resets the tracker, and the ping after that carries null.
    	if(this.metadataChanges.hasChanges()) {
    		this.pingReply.setMetadataChanges((MetadataChanges) this.metadataChanges.clone());
    		this.metadataChanges.reset();
    	}
    	else if(this.pingReply.getMetadataChanges() != null) {
    		this.pingReply.setMetadataChanges(null);
    	}
    	// Reports whether the server still has to send connection details through the info or
    	// secondRegistration headers.
    	this.pingReply.setNeedsConnectionDetails(this.needsConnectionDetails);
    	return this.pingReply;
    }


	/**
	 * The map is read by getTeaSolution when it resolves solution members.
	 */
	public void setTeaObjectProviderCache(Map<String, TeaObjectProvider<TeaObject>> teaObjectProviderCache) {
		this.teaObjectProviderCache = teaObjectProviderCache;
	}
	
	/**
	 * Called both as a server operation and from setConnectionDetails; it replaces any earlier
	 * config and accepts null.
	 */
	@TeaOperation(name = "setAgentPersistenceConfig", description = "Sets the agent persistence config", methodType = MethodType.UPDATE)
	public void setAgentPersistenceConfig(@TeaParam(name="agentPersistenceConfig") AgentPersistenceConfig agentPersistenceConfig) throws Exception
	{
		this.agentPersistenceConfig = agentPersistenceConfig;
	}

	public AgentPersistenceConfig getAgentPersistenceConfig() {
		return agentPersistenceConfig;
	}

    /**
     * Merges scanned homes with homes defined by system properties when the
     * "tea.agent.tibcohome-info" property has any value. A null scan is replaced by a new set
     * first. The full OS process list is then filtered by MachineUtil using the location and the
     * OS name.
     */
    @TeaOperation(name = "tibco-processes", description = "return all tibco processes details", methodType = MethodType.READ)
	public OsProcesses getTibcoProcesses(@TeaParam(name = "tibcoHomeLocation", description = "Tibco Home Location", defaultValue="") String tibcoHomeLocation) throws Exception {
		Set<TibcoHome> tibcoHomes = InstalledProductDetails.getInstance().getProductsInAllTibcoHome();
		if ((System.getProperty("tea.agent.tibcohome-info")) != null) {
			if (tibcoHomes == null) {
				tibcoHomes = new HashSet<TibcoHome>();
			}
			tibcoHomes.addAll(MachineUtil.getTibcoHomesFromSystemProperties());
		}
		return MachineUtil.getTibcoProcesses(getOsProcesses(),tibcoHomes,tibcoHomeLocation,osName);
	}
	
    /**
     * Both values are read later by getSpecificTibcoProducts and getProductsInTibcoHomes, and they
     * stay null until this is called.
     */
    public void setTibcoHome(String tibcoHomePath, String productId) {
    	this.tibcoHomePath = tibcoHomePath;
    	this.productId = productId;
    }

    /**
     * Stored default only; a set JVM_INFO_ENABLED property still takes precedence.
     */
    public void enableJVMInfo(boolean enable) {
    	isJVMInfoEnabled = enable;
    }

    /**
     * The property wins whenever it is present. For example, "TRUE" gives true and "yes" gives
     * false; only an absent property falls back to the field.
     */
    public boolean isJVMInfoEnabled() {
    	String enabled = System.getProperty(JVM_INFO_ENABLED);
		if(enabled != null) {
			return Boolean.parseBoolean(enabled);
		}
		return isJVMInfoEnabled;
    }

    /**
     * Passes the stored path and product id, either of which may still be null if setTibcoHome was
     * never called.
     */
    @TeaOperation(name = "specific-tibco-products", description = "return Specific Tibco Products details", methodType = MethodType.READ)
    public Set<TibcoHome> getSpecificTibcoProducts() throws Exception {
    	return InstalledProductDetails.getInstance().getSpecificTibcoProducts(tibcoHomePath, productId);
    }

    /**
     * Looks up products for the stored home path only, which is null until setTibcoHome runs.
     */
    @TeaOperation(name = "products-in-tibcohome", description = "return Specific TIBCO Home details", methodType = MethodType.READ)
    public Set<TibcoHome> getProductsInTibcoHomes() throws Exception {
        return InstalledProductDetails.getInstance().getProductsInTibcoHome(tibcoHomePath);
    }

    /**
     * Uses the same merge as getTibcoProcesses. The result can be null when the scan returns null
     * and the property is absent.
     */
    @TeaOperation(name = "get-tibcohomes", description = "return all TIBCO Homes details", methodType = MethodType.READ)
    public Set<TibcoHome> getTibcoHomes() throws Exception {
		Set<TibcoHome> tibcoHomes = InstalledProductDetails.getInstance().getProductsInAllTibcoHome();
		if ((System.getProperty("tea.agent.tibcohome-info")) != null) {
			if (tibcoHomes == null) {
				tibcoHomes = new HashSet<TibcoHome>();
			}
			tibcoHomes.addAll(MachineUtil.getTibcoHomesFromSystemProperties());
		}
        return tibcoHomes;
    }

    @TeaOperation(name = "get-tibcohome", description = "return Tibco Home details", methodType = MethodType.READ)
    public TibcoHome getTibcoHome(@TeaParam(name = "tibcoHomeEnvName", description = "Tibco Home Environment Name", defaultValue="")
								  String tibcoHomeEnvName) throws Exception {

    	// tibcoHomeEnvName must not be null. An empty name skips the installed-home search but can
    	// still match a property-defined home whose name is empty. An install scan that gives no
    	// set is searched as empty. Returns null when nothing matches.
    	if(!tibcoHomeEnvName.isEmpty()) {
			Set<TibcoHome> installedHomes = InstalledProductDetails.getInstance().getProductsInAllTibcoHome();
			for (TibcoHome tibcoHome : installedHomes != null ? installedHomes : Collections.<TibcoHome>emptySet()) {
				if (tibcoHome.getEnvName().equals(tibcoHomeEnvName)) {
					return tibcoHome;
				}
			}
		}
		// Property-defined homes are searched only when the property is present; a match there is
		// returned even if the installed search was skipped.
		if ((System.getProperty("tea.agent.tibcohome-info")) != null) {
			for (TibcoHome tibcoHome : MachineUtil.getTibcoHomesFromSystemProperties()) {
				if (tibcoHome.getEnvName().equals(tibcoHomeEnvName)) {
					return tibcoHome;
				}
			}
		}
        return null;
    }

	/**
	 * The whole subscription map is handed to the given websocket, which must be non-null.
	 */
	@TeaOperation(name = "replaceSubscriptions", description = "adds subscription to current websocket",	methodType = MethodType.UPDATE)
	public void replaceSubscriptions(
			@TeaParam(name = "websocket")
				TeaWebSocket websocket,
			@TeaParam(name = "subscriptions")
				Map<String, Map<String, List<Event.EventType>>> subscriptions) {
		websocket.replaceSubscriptions(subscriptions);
	}
}
