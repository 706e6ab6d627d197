/*
 * Runs an embedded Jetty server for an agent. AgentHandler turns each request under the context
 * path into a read, update or delete call to processRequest. The Jetty server is built by the
 * request processor's communication controller, and that controller is shared with the
 * notification service. The constructor sets up the server, the optional metrics thread pool and
 * the notification wiring. start() then adds the connector, runs init(), starts Jetty, starts
 * notifications for the WS protocol and fires any pending auto-registration. When a TeaAgent is
 * wrapped, registration, extender details, dispatcher entries and metrics go to it; otherwise the
 * inherited state is used.
 */
package com.tibco.tea.agent.server;

import com.tibco.tea.agent.TeaAgent;
import com.tibco.tea.agent.api.MethodType;
import com.tibco.tea.agent.internal.NotificationServiceImpl;
import com.tibco.tea.agent.internal.RequestDispatcherEntry;
import com.tibco.tea.agent.internal.SslContextFactoryBuilder;
import com.tibco.tea.agent.internal.TeaAgentUtil;
import com.tibco.tea.agent.internal.server.BaseTeaAgentServer;
import com.tibco.tea.agent.internal.server.InstrumentedQueuedThreadPool;
import com.tibco.tea.agent.internal.server.InstrumentedServerConnector;
import com.tibco.tea.agent.internal.server.TeaAgentRequestMessageProcessor;
import com.tibco.tea.agent.internal.server.TeaAgentServerUtil;
import com.tibco.tea.agent.internal.server.TeaAgentSslContextFactoryBuilder;
import com.tibco.tea.agent.internal.types.AgentExtenderDetails;
import com.tibco.tea.agent.messages.AgentLifecycleMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;
import com.tibco.tea.agent.metrics.MetricsRegistry;
import com.tibco.tea.agent.server.listener.AgentEventListener;
import com.tibco.tea.agent.server.listener.AutoRegisterAgentEventListener;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.http.HttpMethod;
import org.eclipse.jetty.http.HttpVersion;
import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.ShutdownMonitor;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.slf4j.MDC;

public class TeaAgentServer extends BaseTeaAgentServer {
    public final static int DEFAULT_SERVER_PORT = 8080;
    public final static String DEFAULT_SERVLET_CONTEXT_PATH = "/teaagent";
    /**
     * Property names read through Integer.getInteger; an integer set under one of these keys
     * overrides the value given to the matching setter.
     */
    private static final String HTTP_IDLE_TIMEOUT_CONFIG_KEY = "tea.agent.http.idletimeout";
    private static final String HTTP_THREADPOOL_ACCEPTORS = "tea.agent.http.threadpool.acceptors";
    private static final String HTTP_THREADPOOL_SELECTORS = "tea.agent.http.threadpool.selectors";
    /**
     * System property read by resolveHostName(); hostname resolution is on only when it parses as
     * true, and it is off when the property is absent.
     */
    public static final String HTTP_RESOLVE_HOST_NAME = "tea.agent.http.resolve-hostname";

    /**
     * Creates the Jetty server, shares its communication controller with the notification service,
     * and receives the dispatcher entries in init().
     */
    private final TeaAgentRequestMessageProcessor agentMessageProcessor;
    /**
     * Set only by the deprecated constructors, which also cast it to InternalTeaAgent. When it is
     * present, most registration and lookup calls are delegated to it.
     */
    private final TeaAgent teaAgent;
    private final Server server;
    private final String contextPath;

    /**
     * start() checks the server up to 5 times and sleeps 5000 ms after each miss, so it waits at
     * most 25 seconds before it logs the registration failure.
     */
    private static final int WAITING_TIME_FOR_AUTO_REGISTER = 5000;
    private static final int MAX_RETRY_TIMES_FOR_AUTO_REGISTER = 5;
    /**
     * Pending auto-registration, stored when registration is requested before Jetty has started;
     * start() fires it at most once.
     */
    private AgentEventListener agentEventlistener = null;
    /**
     * -1 means unset; acceptors and selectors go to the connector unchanged, while the idle
     * timeout is applied only when it is positive.
     */
    private int acceptors = -1;
    private int selectors = -1;
    private int idleTimeout = -1;
    /**
     * Bound on the connector when non-null, and used as the advertised host in getAgentURL unless
     * hostname resolution is enabled.
     */
    private final String hostName;

    private final int port;
    private final boolean enableMetrics;
    /**
     * Holds the server-side SSL settings; its sslEnabled() decides in configureConnector whether
     * the connector serves HTTPS.
     */
    private final TeaAgentSslContextFactoryBuilder teaAgentHttpServerSslContextFactoryBuilder;

    @Deprecated
    public TeaAgentServer(final TeaAgent teaAgent) {
        this(teaAgent, DEFAULT_SERVER_PORT);
    }

    @Deprecated
    public TeaAgentServer(final TeaAgent teaAgent, final int port) {
        this(teaAgent, port, DEFAULT_SERVLET_CONTEXT_PATH);
    }

    @Deprecated
    public TeaAgentServer(final TeaAgent teaAgent, final int port, final String contextPath) {
        this(teaAgent, port, contextPath, false);
    }

    @Deprecated
    public TeaAgentServer(final TeaAgent teaAgent, final int port,
            final String contextPath, final boolean enableMetrics) {
        // Takes name, version and agent info from the wrapped agent, so the agent must be an
        // InternalTeaAgent or the cast throws ClassCastException.
        this(
                teaAgent,
                ((InternalTeaAgent) teaAgent).getName(),
                ((InternalTeaAgent) teaAgent).getVersion(),
                ((InternalTeaAgent) teaAgent).getAgentInfo(),
                null,
                port,
                contextPath,
                enableMetrics,
                null,
                null);
    }
    
    public TeaAgentServer(final String name, final String version, final String agentInfo) {
        this(name, version, agentInfo, DEFAULT_SERVER_PORT);
    }

    public TeaAgentServer(final String name, final String version,
                          final String agentInfo,
                          final int port) {
        this(name, version, agentInfo, port, DEFAULT_SERVLET_CONTEXT_PATH);
    }

    public TeaAgentServer(final String name, final String version,
                          final String agentInfo,
                          final int port, final String contextPath) {
        this(name, version, agentInfo, port, contextPath, false);
    }

    public TeaAgentServer(final String name, final String version,
                          final String agentInfo,
                          final int port, final String contextPath,
                          final boolean enableMetrics) {
        this(null, name, version, agentInfo, null, port, contextPath, enableMetrics, null, null);
    }

    public TeaAgentServer(final String name, final String version,
                          final String agentInfo,
                          final int port, final String contextPath,
                          final boolean enableMetrics,
                          SSLContext sslContextForHttpServer, SSLContext sslContextForHttpClient) {
        this(null, name, version, agentInfo, null, port, contextPath, enableMetrics,
                sslContextForHttpServer, sslContextForHttpClient);
    }

    public TeaAgentServer(final String name, final String version,
                          final String agentInfo,
                          final String hostName, final int port, final String contextPath,
                          final boolean enableMetrics) {
        this(name, version, agentInfo, hostName, port, contextPath, enableMetrics, null, null);
    }

    public TeaAgentServer(final String name, final String version,
                          final String agentInfo,
                          final String hostName, final int port, final String contextPath,
                          final boolean enableMetrics,
                          SSLContext sslContextForHttpServer, SSLContext sslContextForHttpClient) {
        this(null, name, version, agentInfo, hostName, port, contextPath, enableMetrics,
                sslContextForHttpServer, sslContextForHttpClient);
    }

    /**
     * Every public constructor ends here. The client SSLContext goes to the base class and the
     * server SSLContext goes to the server builder; several callers pass null for both.
     */
    private TeaAgentServer(final TeaAgent teaAgent, final String name, final String version,
                           final String agentInfo,
                           final String hostName, final int port, final String contextPath,
                           final boolean enableMetrics, SSLContext sslContextForHttpServer,
                           SSLContext sslContextForHttpClient) {
        super(name, version, agentInfo, sslContextForHttpClient);
        this.teaAgent = teaAgent;
        this.contextPath = contextPath;
        this.hostName = hostName;
        this.port = port;
        this.enableMetrics = enableMetrics;
        this.teaAgentHttpServerSslContextFactoryBuilder =
                new TeaAgentSslContextFactoryBuilder(SslContextFactoryBuilder.ProviderType.TEA_AGENT_HTTP_SERVER,
                        sslContextForHttpServer);
        // The processor constructor may throw checked exceptions, which are rethrown as
        // RuntimeException so that constructors need not declare them.
        try {
            this.agentMessageProcessor = new TeaAgentRequestMessageProcessor();
        } catch (final Exception ex) {
            throw new RuntimeException(ex);
        }

        // With metrics on, Jetty gets a thread pool instrumented against the registry and JVM
        // gauges are added. teaAgent is already assigned here, so getMetricsRegistry() resolves to
        // the wrapped agent's registry when an agent is wrapped.
        if (this.enableMetrics) {
            server = agentMessageProcessor.getCommunicationController()
                    .createWebSocketServer(
                            new InstrumentedQueuedThreadPool(getMetricsRegistry()),
                            new AgentHandler(contextPath));
            TeaAgentServerUtil.addGaugesForVMMetrics(getMetricsRegistry());
        } else {
            server = agentMessageProcessor.getCommunicationController()
                    .createWebSocketServer(new AgentHandler(contextPath));
        }

        // The cast assumes the inherited notification service is a NotificationServiceImpl; it
        // must share the controller so notifications travel over the same server.
        NotificationServiceImpl nserv = (NotificationServiceImpl)getNotificationService();
        nserv.setCommunicationController(agentMessageProcessor.getCommunicationController());
    }

    /**
     * @deprecated To add a TeaAgentServer Listener, please see
     * registerAgentAutoRegisterListener() method
     */
    @Deprecated
    @Override
    public void init() {
        // start() calls this on every start. The wrapped agent is initialised before super.init(),
        // and the dispatcher entries reach the processor only after both have run.
        if (teaAgent != null) {
            teaAgent.init();
        }
        super.init();
        agentMessageProcessor.registerDispatcherEntries(
                getRequestDispatcherEntries());
    }

    @Override
    protected boolean skipSuperInit() {
        // True exactly when an agent is wrapped, whose own init() runs first in init().
        return teaAgent != null;
    }

    /**
     * @see BaseTeaAgent#getExtenderDetails()
     */
    @Override
    protected AgentExtenderDetails getExtenderDetails() {
        return teaAgent != null ? teaAgent.getExtenderDetails() : super.getExtenderDetails();
    }

    @Override
    public Map<String, List<RequestDispatcherEntry>> getRequestDispatcherEntries() {
        // Returns the live map of either the wrapped agent or this instance; this is the map
        // init() passes to the processor.
        return teaAgent != null ? ((InternalTeaAgent)teaAgent).getRequestDispatcherEntries() : this.requestDispatcherEntriesMap;
    }

    @Override
    protected void log(final String message) {
        // Messages are dropped unless debug logging is enabled; the overload that takes a
        // Throwable logs at error level instead.
        if (TeaAgentUtil.logger.isDebugEnabled()) {
            TeaAgentUtil.logger.debug(message);
        }
    }

    @Override
    protected void log(final String message, final Throwable throwable) {
        if (TeaAgentUtil.logger.isErrorEnabled()) {
            TeaAgentUtil.logger.error(message, throwable);
        }
    }

    @Override
    protected String getContextPath() {
        return this.contextPath;
    }

    @Override
    protected String getAgentURL() {
        // Only the first connector is inspected, and the result is null until start() has added
        // one. The scheme depends on whether an SslConnectionFactory is installed.
        Connector[] connectors = server.getConnectors();
        if (connectors != null && connectors.length > 0 &&
                connectors[0] instanceof ServerConnector) {
            ServerConnector serverConnector = (ServerConnector) connectors[0];
            final String scheme;
            if (serverConnector.getConnectionFactory(SslConnectionFactory.class) != null) {
                scheme = "https://";
            } else {
                scheme = "http://";
            }
            if (!resolveHostName() &&
                    this.hostName != null &&
                    !this.hostName.isEmpty()) {
                return scheme + this.hostName + ":"
                        + serverConnector.getPort();
            }
            try {
                String hostName = null;
                InetAddress host = InetAddress.getByName(serverConnector.getHost());
                if (host.isAnyLocalAddress()) {
                    hostName = InetAddress.getLocalHost().getHostName();
                } else {
                    hostName = host.getHostName();
                }
                return scheme + hostName + ":"
                        + serverConnector.getPort();
            } catch (UnknownHostException e) {
                return null;
            }
        }

        return null;
    }

    public void enableMonitor(String key, int port) {
        // Configures Jetty's process-wide ShutdownMonitor singleton, so the port and key apply to
        // the whole JVM, not just this server.
        ShutdownMonitor shutdownMonitor = ShutdownMonitor.getInstance();
        shutdownMonitor.setPort(port);
        shutdownMonitor.setKey(key);
    }

    public void start() throws Exception {
        // Each call adds a new connector, so the acceptor, selector, idle-timeout and SSL settings
        // must be made before start().
        configureConnector();

        init();

        // The server has to be started before the isStarted() checks below can succeed.
        server.start();

        // Notifications start only when the extender details report the WS protocol, but stop()
        // stops them in every case.
        if("WS".equals(getExtenderDetails().getProtocol())) {
            NotificationServiceImpl nserv = (NotificationServiceImpl)getNotificationService();
            nserv.start();
        }

        if (this.agentEventlistener != null) {
            boolean isOver = false;
            int retriedTimes = 0;
            // isOver ends the loop either after the event has fired once or after the retry limit
            // has been reached.
            while (!isOver) {
                if (retriedTimes < MAX_RETRY_TIMES_FOR_AUTO_REGISTER) {
                    retriedTimes++;
                    if (server.isStarted()) {
                        this.agentEventlistener.fireEvent();
                        isOver = true;
                        TeaAgentUtil.logger.info("Auto register agent is executed.");
                    } else {
                        Thread.sleep(WAITING_TIME_FOR_AUTO_REGISTER);
                    }
                } else {
                    isOver = true;
                    if (TeaAgentUtil.logger.isErrorEnabled()) {
                        TeaAgentUtil.logger.error(MessageConveyorFactory
                                        .getMessageConveyor()
                                        .getMessage(
                                                AgentLifecycleMessages.AGENT_AUTO_REGISTRATION_FAILED_AGENT_SERVER_NOT_STARTED,
                                                new Object[0]));
                    }
                }
            }
        }
    }

    public void stop() throws Exception {
        // Jetty is stopped before the notification service.
        server.stop();
        NotificationServiceImpl nserv = (NotificationServiceImpl)getNotificationService();
        nserv.stop();
    }

    @Override
    public <T> void registerInstances(T... instances) {
        // When an agent is wrapped, registrations go to it, so they land in the dispatcher map and
        // registry that init() and getMetricsRegistry() return.
        if (teaAgent != null) {
            teaAgent.registerInstances(instances);
        } else {
            super.registerInstances(instances);
        }
    }

    @Override
    public <T> void registerInstance(T instance) {
        if (teaAgent != null) {
            teaAgent.registerInstance(instance);
        } else {
            super.registerInstance(instance);
        }
    }

    @Override
    public void registerResourceLocation(File resourceLocation) {
        if (teaAgent != null) {
            teaAgent.registerResourceLocation(resourceLocation);
        } else {
            super.registerResourceLocation(resourceLocation);
        }
    }

    @Override
    public MetricsRegistry getMetricsRegistry() {
        // Resolves to the wrapped agent's registry when one exists, which is also the registry the
        // constructor and configureConnector instrument.
        return teaAgent != null ? teaAgent.getMetricsRegistry() : this.metricsRegistry;
    }

    /**
     * Register the server bean in the listener for auto registration.
     *
     * @param serverURL
     *            Server URL to which the agent will register.
     * @throws Exception
     */
    public void registerAgentAutoRegisterListener(final String serverURL) throws Exception {
        // Registers at once if Jetty is running; otherwise a listener is stored for start(), and a
        // later call before start replaces an earlier pending one.
        if (server != null) {
            if (server.isStarted()) {
                super.autoRegisterAgent(serverURL);
            } else {
                this.agentEventlistener = new AutoRegisterAgentEventListener(this, serverURL);
            }
        }
    }

    @Override
    public void autoRegisterAgent(final String agentName, final String serverURL)
            throws IllegalArgumentException {
        // Defers in the same way but carries an explicit agent name. Failures while running are
        // rethrown as IllegalArgumentException with a localized message naming the agent, with the
        // cause kept.
        if (server != null) {
            if (server.isStarted()) {
                try {
                    super.autoRegisterAgent(agentName, serverURL);
                } catch (final Exception ex) {
                    throw new IllegalArgumentException(
                            MessageConveyorFactory
                                    .getMessageConveyor()
                                    .getMessage(
                                            AgentLifecycleMessages.AGENT_REGISTRATION_FAILED_WITH_NAME,
                                            new Object[]{agentName}), ex);
                }
            } else {
                this.agentEventlistener = new AutoRegisterAgentEventListener(
                        this, agentName, serverURL);
            }
        }
    }

    /**
     * Jetty handler that sends requests under its context path to processRequest and tags each
     * request's log lines with its correlation id.
     */
    private final class AgentHandler extends AbstractHandler {
        private final String contextPath;
        private AgentHandler(final String contextPath) {
            super();
            this.contextPath = contextPath;
        }

        @Override
        public void handle(String requestUrl, Request baseRequest,
                HttpServletRequest request, HttpServletResponse response)
                throws IOException, ServletException {
            // Paths outside the context are left unhandled so that later handlers can take them.
            if (!requestUrl.startsWith(this.contextPath)) {
                baseRequest.setHandled(false);
                return;
            }
            // The correlation id from the request header is put into the logging MDC so log lines
            // for this request carry it; without one, an earlier request's id is cleared.
            String correlationId = request.getHeader("teaCorrelationId");
            if (correlationId != null && !correlationId.isEmpty()) {
                MDC.put("correlationId", correlationId);
            } else {
                MDC.remove("correlationId");
            }
            // Strips the context prefix; for example, /teaagent/foo becomes /foo, and /teaagent
            // alone becomes the empty string.
            final String path = requestUrl.substring(this.contextPath.length());
            // GET maps to READ, POST and PUT both map to UPDATE, and DELETE maps to DELETE; any
            // other method is still marked handled without reaching processRequest.
            if (HttpMethod.DELETE.asString().equals(request.getMethod())) {
                processRequest(path, request, response, MethodType.DELETE);
            } else if (HttpMethod.GET.asString().equals(request.getMethod())) {
                processRequest(path, request, response, MethodType.READ);
            } else if (HttpMethod.POST.asString().equals(request.getMethod())
                    || HttpMethod.PUT.asString().equals(request.getMethod())) {
                processRequest(path, request, response, MethodType.UPDATE);
            }
            baseRequest.setHandled(true);
        }
    }

    private void configureConnector() {
        // With SSL, the connector chains an SSL factory that passes HTTP/1.1 to an HTTP factory
        // whose SecureRequestCustomizer marks requests as secure; without SSL, it serves plain
        // HTTP.
        boolean useSSL = teaAgentHttpServerSslContextFactoryBuilder.sslEnabled();
        List<ConnectionFactory> factories = new ArrayList<>();

        if (useSSL) {
            SslContextFactory sslContextFactory =
                    this.teaAgentHttpServerSslContextFactoryBuilder.configureSslContextFactory();
            HttpConfiguration httpConfiguration = new HttpConfiguration();
            httpConfiguration.addCustomizer(new SecureRequestCustomizer());
            factories.add(new SslConnectionFactory(sslContextFactory, HttpVersion.HTTP_1_1.asString()));
            factories.add(new HttpConnectionFactory(httpConfiguration));
        } else {
            factories.add(new HttpConnectionFactory());
        }

        ServerConnector connector;

        // The instrumented connector records connection metrics in the same registry that the
        // thread pool uses.
        if (this.enableMetrics) {
            connector = new InstrumentedServerConnector(server,
                    getAcceptors(), getSelectors(), this.getMetricsRegistry(),
                    factories.toArray(new ConnectionFactory[factories.size()]));
        } else {
            connector = new ServerConnector(server,
                    getAcceptors(), getSelectors(),
                    factories.toArray(new ConnectionFactory[factories.size()]));
        }

        // A non-positive result keeps Jetty's default idle timeout.
        if (getIdleTimeout() > 0) connector.setIdleTimeout(getIdleTimeout());

        // With no host set, Jetty binds every interface.
        if (this.hostName != null) connector.setHost(this.hostName);

        // The port is set on every start, so port 0 lets Jetty choose one, which getAgentURL then
        // reports.
        connector.setPort(this.port);

        server.addConnector(connector);
    }

    public void setAcceptors(int acceptors) {
        // Non-positive values are ignored and the previous value is kept, which is -1 by default;
        // the same holds for selectors and idle timeout.
        if (acceptors > 0) this.acceptors = acceptors;
    }

    private int getAcceptors() {
        // A parseable system property wins over the setter; for example, property value 2 with
        // setAcceptors(4) gives 2, while an unparseable value falls back to 4.
        return Integer.getInteger(HTTP_THREADPOOL_ACCEPTORS, acceptors);
    }

    public void setSelectors(int selectors) {
        if (selectors > 0) this.selectors = selectors;
    }

    private int getSelectors() {
        return Integer.getInteger(HTTP_THREADPOOL_SELECTORS, selectors);
    }

    public void setIdleTimeout(int idleTimeout) {
        if (idleTimeout > 0) this.idleTimeout = idleTimeout;
    }

    private int getIdleTimeout() {
        return Integer.getInteger(HTTP_IDLE_TIMEOUT_CONFIG_KEY, idleTimeout);
    }

    /**
     * @see SslContextFactoryBuilder#setKeyStorePath(String)
     */
    @Override
    public void setKeyStorePath(String keyStorePath) {
        // Server-side SSL setters affect only the HTTPS connector; outbound client calls are
        // configured through the setHttpClient* methods.
        this.teaAgentHttpServerSslContextFactoryBuilder.setKeyStorePath(keyStorePath);
    }

    /**
     * @see SslContextFactoryBuilder#setKeyStorePassword(String)
     */
    @Override
    public void setKeyStorePassword(String password) {
        this.teaAgentHttpServerSslContextFactoryBuilder.setKeyStorePassword(password);
    }

    /**
     * @see SslContextFactoryBuilder#setCertAlias(String)
     */
    @Override
    public void setCertAlias(String certAlias) {
        this.teaAgentHttpServerSslContextFactoryBuilder.setCertAlias(certAlias);
    }

    /**
     * @see SslContextFactoryBuilder#setKeyManagerPassword(String)
     */
    @Override
    public void setKeyManagerPassword(String keyManagerPassword) {
        this.teaAgentHttpServerSslContextFactoryBuilder.setKeyManagerPassword(keyManagerPassword);
    }

    /**
     * @see SslContextFactoryBuilder#setTrustStorePath(String)
     */
    @Override
    public void setTrustStorePath(String trustStorePath) {
        this.teaAgentHttpServerSslContextFactoryBuilder.setTrustStorePath(trustStorePath);
    }

    /**
     * @see SslContextFactoryBuilder#setTrustStorePassword(String)
     */
    @Override
    public void setTrustStorePassword(String trustStorePassword) {
        this.teaAgentHttpServerSslContextFactoryBuilder.setTrustStorePassword(trustStorePassword);
    }

    /**
     * @see SslContextFactoryBuilder#setWantClientAuth(boolean)
     */
    public void setWantClientAuth(boolean wantClientAuth) {
        // Client-authentication and protocol-exclusion settings take effect only when
        // configureConnector builds the SSL factory during start().
        this.teaAgentHttpServerSslContextFactoryBuilder.setWantClientAuth(wantClientAuth);
    }

    /**
     * @see SslContextFactoryBuilder#setNeedClientAuth(boolean)
     */
    public void setNeedClientAuth(boolean needClientAuth) {
        this.teaAgentHttpServerSslContextFactoryBuilder.setNeedClientAuth(needClientAuth);
    }

    /**
     * @see SslContextFactoryBuilder#setExcludeProtocols(String)
     */
    public void setExcludeProtocols(String excludeProtocols) {
        this.teaAgentHttpServerSslContextFactoryBuilder.setExcludeProtocols(excludeProtocols);
    }

    public void setHttpClientKeyStorePath(String keyStorePath) {
        // Calls the base versions directly because this class overrides the plain setters to
        // target the server builder instead.
        super.setKeyStorePath(keyStorePath);
    }

    public void setHttpClientKeyStorePassword(String password) {
        super.setKeyStorePassword(password);
    }

    public void setHttpClientCertAlias(String certAlias) {
        super.setCertAlias(certAlias);
    }

    public void setHttpClientKeyManagerPassword(String keyManagerPassword) {
        super.setKeyManagerPassword(keyManagerPassword);
    }

    public void setHttpClientTrustStorePath(String trustStorePath) {
        super.setTrustStorePath(trustStorePath);
    }

    public void setHttpClientTrustStorePassword(String trustStorePassword) {
        super.setTrustStorePassword(trustStorePassword);
    }

    public void setWebSocketIdleTimeout(long timeout) {
        // Non-positive timeouts are ignored and leave the controller's current value in place.
        if (timeout > 0) {
            this.agentMessageProcessor.getCommunicationController()
                    .setWebSocketIdleTimeout(timeout);
        }
    }

    public void setWebSocketMaxMessageSize(int size) {
        // Non-positive sizes are ignored in the same way.
        if (size > 0) {
            this.agentMessageProcessor.getCommunicationController()
                    .setWebSocketMaxMessageSize(size);
        }
    }

    /**
     * Enable/disable JVM information of the agent.
     * 
     * @param enable Should be true to enable JVM info of the agent,
     *            false to disable it.
     */
    public void enableJVMInfo(boolean enable) {
        // Passes the flag to the agent's object type, which controls whether JVM information is
        // reported.
        getAgentObjectType().enableJVMInfo(enable);
    }
    
    public boolean resolveHostName() {
        // Reads the property on every call, so a change made at runtime affects the next
        // getAgentURL lookup.
        String resolveHostName = System.getProperty(HTTP_RESOLVE_HOST_NAME);
        if (resolveHostName != null) {
            return Boolean.parseBoolean(resolveHostName);
        }
        return false;
    }
}
