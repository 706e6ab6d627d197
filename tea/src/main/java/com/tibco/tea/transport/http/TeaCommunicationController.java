package com.tibco.tea.transport.http;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tibco.tea.agent.events.Event;
import com.tibco.tea.agent.messages.LibraryServiceMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;
import com.tibco.tea.http.util.dispatcher.MatchingTarget;
import com.tibco.tea.http.util.dispatcher.RequestDispatcher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.util.MultiMap;
import org.eclipse.jetty.util.UrlEncoded;
import org.eclipse.jetty.util.thread.ExecutorThreadPool;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketPolicy;
import org.eclipse.jetty.websocket.client.ClientUpgradeRequest;
import org.eclipse.jetty.websocket.client.WebSocketClient;
import org.eclipse.jetty.websocket.server.WebSocketHandler;
import org.eclipse.jetty.websocket.servlet.ServletUpgradeRequest;
import org.eclipse.jetty.websocket.servlet.ServletUpgradeResponse;
import org.eclipse.jetty.websocket.servlet.WebSocketCreator;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that deals with building of TeaWebSockets to agent's server-side web-sockets and agent's client-side web-socket
 * connections to web-socket servers.  Intent is to abstract and hide all socket processing to allow it to be easily
 * consumed elsewhere in an instance-based manner.
 */
public class TeaCommunicationController {

    /**
     * Read through Long.getLong; a positive value here overrides anything passed to
     * setWebSocketIdleTimeout.
     */
    private static final String TEA_WEB_SOCKET_IDLE_TIMEOUT = "tea.agent.websocket.idleTimeout";
    /**
     * Read through Integer.getInteger and given in kilobytes; a positive value overrides
     * setWebSocketMaxMessageSize.
     */
    private static final String TEA_WEB_SOCKET_MAX_MESSAGE_SIZE = "tea.agent.websocket.maxMessageSize";

    /**
     * Accepted subprotocol for the TEA WebSocket
     */
    public static final String TEA_WEB_SOCKET_SUBPROTOCOL = "com.tibco.tea";


    public static final String PROTOCOL_VERSION = "1.0";

    /**
     * Default connection timeout
     */
    public static final long DEFAULT_CONNECTION_TIME_OUT = 1000 * 60;
    /**
     * Roughly half the processors plus one. For example, 8 processors give (9 / 2) + 1 = 5
     * threads, and 1 processor gives 2.
     */
    public static final int DEFAULT_CLIENT_THREAD_POOL_SIZE = (((Runtime.getRuntime().availableProcessors() + 1) / 2) + 1);

    private static Logger logger = LoggerFactory.getLogger(TeaCommunicationController.class);
    private long webSocketIdleTimeout;
    private int webSocketMaxMessageSize;

    /*
     * Prefix that makes the message IDs of this Communication Controller instance unique
     */
    private final String prefix;
    /**
     * Each controller instance starts its own count at zero. The prefix is what keeps IDs distinct
     * between instances.
     */
    private final AtomicInteger sequence = new AtomicInteger();

    private final Map<String, TeaWebSocket> agentUriToWebSocketMap;
    private final WebSocketClient webSocketClient;
    private final Map<String, TeaResponseMessageHandler> messageIDToHandlerMap;
    private final RequestDispatcher<TeaRequestMessageHandler> requestDispatcher;
    private final ObjectMapper mapper;

    public TeaCommunicationController() throws Exception {
        this(null);
    }

    public TeaCommunicationController(ObjectMapper mapper) throws Exception {
        // Message IDs take the form prefix + counter, such as "1a2b3c-17f0a-1". This relies on the
        // hardware address and start time differing between instances.
        this.prefix = getHardwareAddress() + "-" + Long.toHexString(System.currentTimeMillis()) + "-";
        this.agentUriToWebSocketMap = new ConcurrentHashMap<String, TeaWebSocket>();
        this.messageIDToHandlerMap = new ConcurrentHashMap<String, TeaResponseMessageHandler>();
        this.requestDispatcher = new RequestDispatcher<TeaRequestMessageHandler>();
        // The policy must be set before start(). The size and timeout fields are still zero at
        // this point, so the client sees only the system properties. Setter values affect only
        // policies configured later.
        this.webSocketClient = new WebSocketClient(new ExecutorThreadPool(Executors.newFixedThreadPool(DEFAULT_CLIENT_THREAD_POOL_SIZE)));
        this.webSocketClient.setConnectTimeout(DEFAULT_CONNECTION_TIME_OUT);
        configureWebSocketPolicy(this.webSocketClient.getPolicy());
        this.webSocketClient.start();
        this.mapper = mapper == null ? new ObjectMapper() : mapper;
    }

    /**
     * Configure a web-socket policy.
     *
     * @param policy the policy to configure.
     */
    void configureWebSocketPolicy(WebSocketPolicy policy) {
        // A non-positive timeout leaves the library's default idle timeout in place.
        if (getWebSocketIdleTimeout() > 0) {
            policy.setIdleTimeout(getWebSocketIdleTimeout());
        }

        if (getWebSocketMaxMessageSize() > 0) {
            // Converts kilobytes to bytes, so 64 becomes 65536. The product stays within int only
            // up to 2097151 kB.
            policy.setMaxBinaryMessageSize(getWebSocketMaxMessageSize() * 1024);
            policy.setMaxTextMessageSize(getWebSocketMaxMessageSize() * 1024);
        }
    }

    /**
     * Get the maximum size of any message which will be received over the TEA web-socket
     *
     * @return the maximum message size in kilobytes
     */
    public int getWebSocketMaxMessageSize() {
        // Returns null if the property is absent or not a number, and then the setter value is
        // used.
        Integer agentWebSocketMaxMessageSize = Integer.getInteger(TEA_WEB_SOCKET_MAX_MESSAGE_SIZE);
        if (agentWebSocketMaxMessageSize != null && agentWebSocketMaxMessageSize > 0) {
            return agentWebSocketMaxMessageSize;
        }
        return webSocketMaxMessageSize;
    }

    /**
     * The time period an agent instance web socket is expected to keep live before it gets
     * reviewed and potentially shutdown (return <= 0 if web socket should remain alive indefinitely)
     *
     * @return the time period in milliseconds.
     */
    public long getWebSocketIdleTimeout() {
        // Returns null if the property is absent or not a number, and then the setter value is
        // used.
        Long agentIdleTimeout = Long.getLong(TEA_WEB_SOCKET_IDLE_TIMEOUT);
        if (agentIdleTimeout != null && agentIdleTimeout > 0) {
            return agentIdleTimeout;
        }
        return webSocketIdleTimeout;
    }

    /**
     * Set the maximum size of any message which will be received over the TEA web-socket
     *
     * @param webSocketMaxMessageSize the size in kilobytes.
     */
    public void setWebSocketMaxMessageSize(final int webSocketMaxMessageSize) {
        this.webSocketMaxMessageSize = webSocketMaxMessageSize;
    }

    /**
     * Set the time period an agent instance web socket is expected to keep live before it gets
     * reviewed and potentially shutdown (set <= 0 if web socket should remain alive indefinitely)
     *
     * @param webSocketIdleTimeout the time period in milliseconds
     */
    public void setWebSocketIdleTimeout(final long webSocketIdleTimeout) {
        this.webSocketIdleTimeout = webSocketIdleTimeout;
    }

    private String nextMessageID() {
        // Keys in messageIDToHandlerMap depend on this staying unique for the life of the
        // instance.
        return prefix + sequence.incrementAndGet();
    }

    private String getHardwareAddress() {
        try {
            final Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                final NetworkInterface networkInterface = networkInterfaces.nextElement();
                // Down, point-to-point and virtual interfaces are skipped. Any other interface
                // that reports no hardware address is skipped by the null check below.
                if (!networkInterface.isUp()
                        || networkInterface.isPointToPoint()
                        || networkInterface.isVirtual()) {
                    continue;
                }

                final byte[] hardwareAddress = networkInterface.getHardwareAddress();
                if (hardwareAddress != null) {
                    long macAddress = 0;
                    // Packs the bytes big-endian into a long. The & 0xFF stops negative bytes from
                    // sign-extending. For example, bytes 00 1A 2B give hex "1a2b", because leading
                    // zero bytes are dropped.
                    for (int i = 0; i < hardwareAddress.length; i++) {
                        macAddress <<= 8;
                        macAddress ^= (long) hardwareAddress[i] & 0xFF;
                    }
                    return Long.toHexString(macAddress);
                }
            }
        } catch (IOException ignore) {
        }
        // Returned when no interface qualifies or enumeration fails. Uniqueness then rests on the
        // timestamp alone.
        return "";
    }

    /**
     * Create a server bound on the given port.
     *
     * @param port the port to bind the server to.
     * @return the server created.
     */
    final public Server createWebSocketServer(final int port) {
        // InetSocketAddress(port) binds the wildcard address. Port 0 lets the system pick one.
        return createWebSocketServer(new InetSocketAddress(port), new DefaultHandler());
    }

    /**
     * Create a server bound on the given port with a given handler.
     *
     * @param port the port to bind the server to.
     * @return the server created.
     */
    final public Server createWebSocketServer(final int port, final Handler connectionHandler) {
        return createWebSocketServer(new InetSocketAddress(port), connectionHandler);
    }

    /**
     * Create a server without a bound address.
     *
     * @return the server created.
     */
    final public Server createWebSocketServer(final Handler connectionHandler) {
        // The cast selects the thread-pool overload over the InetSocketAddress one.
        return createWebSocketServer((QueuedThreadPool) null, connectionHandler);
    }

    /**
     * Create a server without a bound address using a given threads pool.
     *
     * @param queuedThreadPool used to manage servicing the web-sockets.
     * @return the server created.
     */
    final public Server createWebSocketServer(
            final QueuedThreadPool queuedThreadPool, final Handler connectionHandler) {
        final WebSocketHandler webSocketHandler = new TeaWebSocketHandler();
        // Requests that are not web-socket upgrades fall through to connectionHandler.
        webSocketHandler.setHandler(connectionHandler);

        final Server server = queuedThreadPool == null ? new Server() : new Server(queuedThreadPool);
        server.setHandler(webSocketHandler);
        return server;
    }

    /**
     * Create a server bound to the given inet address.
     *
     * @param inetSocketAddress used to bind the server.
     * @param connectionHandler this is the handler that handles the http requests in the server.
     * @return the server created.
     */
    final public Server createWebSocketServer(
            final InetSocketAddress inetSocketAddress, final Handler connectionHandler) {

        final WebSocketHandler webSocketHandler = new TeaWebSocketHandler();
        webSocketHandler.setHandler(connectionHandler);

        final Server server = inetSocketAddress == null ? new Server() : new Server(inetSocketAddress);
        server.setHandler(webSocketHandler);
        return server;
    }

    /**
     * Create a connection to an agent-side web-socket server.
     *
     * @param agentURI specifies the websockets external address you're connecting to.
     * @return agent instance web socket
     * @throws java.util.concurrent.ExecutionException thrown if there's a problem waiting for connection.
     * @throws IOException                             thrown if there's a problem with an stream related objects.
     * @throws TimeoutException                        thrown if there's a problem connection.
     * @throws InterruptedException                    thrown if the connection was interrupted.
     */
    final public TeaWebSocket getConnection(final URI agentURI)
            throws ExecutionException, IOException, TimeoutException, InterruptedException {
        // This socket is not added to agentUriToWebSocketMap. Event notifications and
        // hasConnection never see it; use createConnection for that.
        final TeaWebSocket webSocket = new TeaWebSocket(agentURI.toString(), this);
        final ClientUpgradeRequest request = new ClientUpgradeRequest();
        request.setSubProtocols(TEA_WEB_SOCKET_SUBPROTOCOL);
        // Blocks up to one minute for the handshake. If it does not finish in time,
        // TimeoutException is thrown.
        webSocketClient.connect(webSocket, agentURI, request).get(
                DEFAULT_CONNECTION_TIME_OUT, TimeUnit.MILLISECONDS);
        return webSocket;
    }

    /**
     * Release a connection to a client-side web-socket server.
     *
     * @param agentUri specifies the agent instance web sockets external address you're disconnecting from
     */
    void releaseConnection(final String agentUri) {
        agentUriToWebSocketMap.remove(agentUri);
    }

    final public TeaWebSocket createConnection(final URI agentURI)
            throws TimeoutException, InterruptedException, IOException, ExecutionException {

        final TeaWebSocket webSocket = new TeaWebSocket(agentURI.toString(), this);
        final ClientUpgradeRequest request = new ClientUpgradeRequest();
        request.setSubProtocols(TEA_WEB_SOCKET_SUBPROTOCOL);
        webSocketClient.connect(webSocket, agentURI, request).get(
                DEFAULT_CONNECTION_TIME_OUT, TimeUnit.MILLISECONDS);
        // The socket is tracked only after the handshake succeeds, keyed by the URI string.
        agentUriToWebSocketMap.put(agentURI.toString(), webSocket);
        return webSocket;
    }

    /**
     * Close down all servers, and client connections.
     *
     * @throws Exception if there's a problem shutting down servers and client connections.
     */
    public void close() throws Exception {
        // stop() must come before destroy().
        this.webSocketClient.stop();
        this.webSocketClient.destroy();
    }


    /**
     * Registers an interest in any request messages that match a particular path and method. If it
     * matches then this is the handler that should asynchronously process it.
     *
     * @param path     the path that must match.
     * @param methods  the method type that must match.
     * @param callback this is the handler to be called back in response.
     */
    public void registerRequestMessageHandler(String path, String[] methods, final TeaRequestMessageHandler callback) {
        this.requestDispatcher.registerPath(path, methods, callback);
    }

    public Future<TeaResponseMessage> sendRequest(final Session session, final TeaRequestMessage message)
            throws Exception {
        // Enrich first so that the message ID used as the future's key already exists.
        enrichRequestMessage(message);
        final FutureResponseMessageCallback callback =
                new FutureResponseMessageCallback(message.getHeaders().getMessageID());
        sendRequest(session, message, callback);
        return callback;
    }


    public void sendRequest(final Session session,  final TeaRequestMessage message,
                            final TeaResponseMessageHandler callback) throws Exception {
        // Fills only fields that are still null, so calling this a second time from the overload
        // above changes nothing.
        enrichRequestMessage(message);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Wire format: the JSON header object followed directly by the raw body bytes, with no
        // separator. The receiver splits them at the first '}'.
        mapper.writeValue(byteArrayOutputStream, message.getHeaders());

        final byte[] bodyAsBytes = message.getBodyAsBytes();
        if (bodyAsBytes != null) {
            byteArrayOutputStream.write(bodyAsBytes);
        }

        // The callback is registered before sending so that a fast reply finds its handler.
        // Reusing an ID replaces the earlier handler.
        registerResponseMessageCallback(message.getHeaders().getMessageID(), callback);

        byte[] buffer = byteArrayOutputStream.toByteArray();
        // The null write callback means the send is asynchronous, and delivery failures are not
        // reported to the caller.
        session.getRemote().sendBytes(ByteBuffer.wrap(buffer), null);
    }


    private void enrichRequestMessage(final TeaRequestMessage message) {
        if (message.getHeaders().getMessageID() == null) {
            message.getHeaders().setMessageID(nextMessageID());
        }
        if (message.getHeaders().getVersion() == null) {
            message.getHeaders().setVersion(PROTOCOL_VERSION);
        }
    }


    void processMessage(final TeaWebSocket webSocket, final byte[] data, final int offset, final int length) {
        // Frames shorter than two bytes, or not starting with '{', are dropped without a reply.
        if (length < 2) {
            return;
        } else if (data[offset] != '{') {
            return;
        }

        boolean endHeaderFound = false;
        int endIndex = 0;
        // Stops at the first '}', so a header containing a nested object or a '}' inside a string
        // is cut short and will not parse. With "{"a":1}BODY" at offset 0, the loop ends with
        // endIndex 7 and the body length is 11 - 7 = 4.
        for (endIndex = offset + 1; ! endHeaderFound && endIndex - offset < length; ++endIndex) {
            if (data[endIndex] == '}') {
                endHeaderFound = true;
            }
        }
        if (!endHeaderFound) {
            return;
        }

        try {
            // The "Type" property in the header JSON decides which headers subclass is built.
            TeaGenericHeaders headers = mapper.readValue(data, offset, endIndex - offset, TeaGenericHeaders.class);
            int bodyLength = length - (endIndex - offset);
            if (headers instanceof TeaRequestMessage.TeaRequestHeaders) {
                TeaRequestMessage request = new TeaRequestMessage().setHeaders((TeaRequestMessage.TeaRequestHeaders) headers);
                if (bodyLength > 0) {
                    request.setBody(data, endIndex, bodyLength);
                }
                processMessage(webSocket, request);
            } else if (headers instanceof TeaResponseMessage.TeaResponseHeaders) {
                TeaResponseMessage response = new TeaResponseMessage().setHeaders((TeaResponseMessage.TeaResponseHeaders) headers);
                if (bodyLength > 0) {
                    response.setBody(data, endIndex, bodyLength);
                }
                processMessage(webSocket, response);
            }
        } catch (Exception e) {
            /* ignore, we can't be sure this buffer contained JSON */
            e.printStackTrace();
        }
    }


    protected void processMessage(final TeaWebSocket webSocket, final TeaMessage message) {
        if (message instanceof TeaRequestMessage) {
            final TeaRequestMessage request = (TeaRequestMessage) message;
            final TeaRequestMessage.TeaRequestHeaders requestHeaders = request.getHeaders();

            /*
             * Dispatch based on HTTP path
             */
            final String method =
                    requestHeaders.getMethodType() != null
                            ? requestHeaders.getMethodType() : "GET";


            final List<MatchingTarget<TeaRequestMessageHandler>> callbacks =
                    this.requestDispatcher.matchPath(requestHeaders.getUri().getPath(), method);
            if (callbacks != null && callbacks.size() > 0) {
                // When several targets match, only the first one is used.
                final MatchingTarget<TeaRequestMessageHandler> matchingTarget =
                        callbacks.get(0);

                final MultiMap<String> parameterMultiMap = new MultiMap<String>();
                if (matchingTarget.getParameters() != null
                        && matchingTarget.getParameters().size() > 0) {
                    // Path parameters go in first. A query parameter with the same name adds a
                    // second value instead of replacing the first.
                    parameterMultiMap.putAllValues(matchingTarget.getParameters());
                }

                final String queryString = requestHeaders.getUri().getRawQuery();
                if (queryString != null) {
                    UrlEncoded.decodeTo(queryString, parameterMultiMap, "UTF-8");
                }

                // Any Throwable from the handler becomes a 500 response. If that response cannot
                // be sent, the failure is only logged.
                try {
                    matchingTarget.getTarget().onRequest(webSocket, request, multimapToMap(parameterMultiMap));
                } catch (Throwable throwable) {
                    if (logger.isErrorEnabled()) {
                        logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(
                                LibraryServiceMessages.UNEXPECTED_EXCEPTION_DURING_HANDLING_OF_URL_RETURN_500,
                                method, requestHeaders.getUri().getPath()), throwable);
                    }
                    try {
                        webSocket.sendResponse(request, new ServerErrorResponse());
                    } catch (Exception e) {
                        if (logger.isErrorEnabled()) {
                            logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(
                                    LibraryServiceMessages.UNABLE_TO_SEND_BACK_500), e);
                        }
                    }
                }
            } else {
                if (logger.isErrorEnabled()) {
                    logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(
                            LibraryServiceMessages.COULD_NOT_MATCH_WEB_SOCKET_URL_RETURN_404,
                            method, requestHeaders.getUri().getPath()));
                }
                try {
                    // No registered path matches, so the requester gets a 404.
                    webSocket.sendResponse(request, new NotFoundResponse());
                } catch (Exception e) {
                    if (logger.isErrorEnabled()) {
                        logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(
                                LibraryServiceMessages.UNABLE_TO_SEND_BACK_404), e);
                    }
                }
            }
        } else if (message instanceof TeaResponseMessage) {
            final TeaResponseMessage response = (TeaResponseMessage) message;
            final String messageID = response.getHeaders().getMessageID();
            if (messageID != null) {
                // Removing the handler means each one fires at most once. A second reply with the
                // same ID is logged as unmatched.
                final TeaResponseMessageHandler callback = messageIDToHandlerMap.remove(messageID);
                if (callback != null) {
                    callback.onResponse(response);
                } else if (logger.isErrorEnabled()) {
                    logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(
                            LibraryServiceMessages.WEB_SOCKET_RESPONSE_ID_NOT_MATCHED_404, messageID));
                }
            } else if (logger.isErrorEnabled()) {
                logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(
                        LibraryServiceMessages.RECEIVED_RESPONSE_WITHOUT_MESSAGE_ID));
            }
        }
    }

    public void sendResponse(final Session session, TeaRequestMessage request, final TeaResponseMessage response) throws IOException {
        enrichResponseMessage(request, response);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        mapper.writeValue(byteArrayOutputStream, response.getHeaders());

        final byte[] bodyAsBytes = response.getBodyAsBytes();
        if (bodyAsBytes != null) {
            byteArrayOutputStream.write(bodyAsBytes);
        }
        byte[] buffer = byteArrayOutputStream.toByteArray();
        session.getRemote().sendBytes(ByteBuffer.wrap(buffer), null);
    }


    private void enrichResponseMessage(final TeaRequestMessage request, final TeaResponseMessage response) {
        // Echoing the request's ID lets the requester match this response to its callback. An ID
        // the response already has is left as it is.
        if (response.getHeaders().getMessageID() == null && request.getHeaders().getMessageID() != null) {
            response.getHeaders().setMessageID(request.getHeaders().getMessageID());
        }

        if (response.getHeaders().getVersion() == null) {
            response.getHeaders().setVersion(PROTOCOL_VERSION);
        }
    }


    <T> T convertBody(final String contentType, final byte[] bodyBytes, final Class<T> type) throws Exception {
        // The content type must equal this string exactly. A value with parameters, such as a
        // charset, falls through to the branches below.
        if ("application/json".equals(contentType)) {
            return this.mapper.readValue(bodyBytes, type);
        } else if (byte[].class == type) {
            // Raw bytes are returned unchanged when the caller asks for byte[] and the content is
            // not JSON.
            return (T) bodyBytes;
        } else {
            throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(
                    LibraryServiceMessages.INVALID_COVERSION_TO_TYPE_FROM_CONTENT_TYPE,
                    type.getName(), contentType));
        }
    }

    void registerResponseMessageCallback(final String messageID, final TeaResponseMessageHandler handler) {
        messageIDToHandlerMap.put(messageID, handler);
    }

    void unregisterResponseMessageCallback(final String messageID) {
        messageIDToHandlerMap.remove(messageID);
    }

    /**
     * Transforms the multi map implementation into a plain map where any multi
     * value has simply been turned into a {@link Collection}.
     *
     * @param multiMap the multi map implementation.
     */
    private static Map<String, Object> multimapToMap(final MultiMap<String> multiMap) {
        final Map<String, Object> map = new HashMap<String, Object>();
        final Iterator<Map.Entry<String, java.util.List<String>>> iterator = multiMap.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<String, java.util.List<String>> entry = iterator.next();
            // A name with several values keeps its whole list. A single value is unwrapped to a
            // plain String.
            if (entry.getValue().size() > 1) {
                map.put(entry.getKey(), entry.getValue());
            } else {
                map.put(entry.getKey(), entry.getValue().get(0));
            }
        }
        return map;
    }


    /**
     * Handler that installs the TEA web-socket creator and applies the web-socket policy.
     */
    private final class TeaWebSocketHandler extends WebSocketHandler {
        public void configure(final WebSocketServletFactory factory) {
            // Each server factory gets the policy as it stands when the server configures the
            // handler, so setter values apply if they are called before that.
            factory.setCreator(new TeaWebSocketCreator());
            configureWebSocketPolicy(factory.getPolicy());
        }
    }

    /**
     * Factory used by the underlying web-socket implementation to create the web-sockets.
     */
    public final class TeaWebSocketCreator implements WebSocketCreator {
        public Object createWebSocket(
                final ServletUpgradeRequest req, final ServletUpgradeResponse resp) {

            // Upgrades that do not offer the TEA subprotocol are refused by returning null.
            if (req.getSubProtocols().contains(TEA_WEB_SOCKET_SUBPROTOCOL)) {
                final String remoteURI = req.getRemoteSocketAddress().toString();
                final TeaWebSocket teaWebSocket =
                        new TeaWebSocket(remoteURI, TeaCommunicationController.this);
                // Keyed by the remote socket address. Server-side sockets therefore also receive
                // event notifications.
                agentUriToWebSocketMap.put(remoteURI, teaWebSocket);
                return teaWebSocket;
            } else {
                logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(
                        LibraryServiceMessages.FAILED_TO_ACCEPT_SERVER_CONNECTION, req.getSubProtocols()));
            }
            return null;
        }
    }

    /**
     * The latch is released exactly once, either by a response or by cancel. The lock makes
     * setting the message and counting down atomic with respect to isDone and isCancelled.
     */
    private final class FutureResponseMessageCallback implements TeaResponseMessageHandler, Future<TeaResponseMessage> {
        private final String requestID;
        private final Object lock = new Object();
        private final CountDownLatch countDownLatch = new CountDownLatch(1);
        private TeaResponseMessage message;

        private FutureResponseMessageCallback(final String requestID) {
            this.requestID = requestID;
        }

        @Override
        public void onResponse(final TeaResponseMessage message) {
            synchronized (this.lock) {
                // A response arriving after completion or cancellation is ignored.
                if (this.countDownLatch.getCount() > 0) {
                    this.message = message;
                    this.countDownLatch.countDown();
                }
            }
        }

        @Override
        public boolean cancel(final boolean mayInterruptIfRunning) {
            synchronized (this.lock) {
                if (this.countDownLatch.getCount() > 0) {
                    // Unregistering means a late reply is logged as unmatched instead of
                    // completing this future.
                    unregisterResponseMessageCallback(requestID);
                    this.countDownLatch.countDown();
                    return true;
                }
                return false;
            }
        }

        @Override
        public boolean isCancelled() {
            synchronized (this.lock) {
                // Cancelled means the latch was released with no message stored.
                return this.countDownLatch.getCount() == 0 && message == null;
            }
        }

        @Override
        public boolean isDone() {
            synchronized (this.lock) {
                return this.countDownLatch.getCount() == 0 && message != null;
            }
        }

        @Override
        public TeaResponseMessage get() throws InterruptedException, ExecutionException {
            this.countDownLatch.await();
            synchronized (this.lock) {
                return this.message;
            }
        }

        @Override
        public TeaResponseMessage get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            // With no reply in time the request is cancelled, which drops its handler, and
            // TimeoutException is thrown. A reply that wins the race with cancel is returned.
            if (!this.countDownLatch.await(timeout, unit) && cancel(true)) {
                throw new TimeoutException();
            }
            synchronized (this.lock) {
                return this.message;
            }
        }
    }



    /**
     * This method allows the agent to send out one or more events on its web-socket connection(s).
     *
     * @param message generic wrapper message to encapsulate the events
     * @param events  one or more events.
     */
    public void sendEventNotifications(final TeaRequestMessage message, final List<Event> events, final boolean sync) {
        // Take a copy of the TEA web-socket list
        final Collection<TeaWebSocket> webSockets = new ArrayList<TeaWebSocket>(agentUriToWebSocketMap.values());

        // Copying the map's values lets sockets connect or disconnect while events are being sent.
        final ArrayList<Future<TeaResponseMessage>> futures = new ArrayList<Future<TeaResponseMessage>>();

        if (logger.isWarnEnabled() && webSockets.isEmpty()) {
            logger.warn(MessageConveyorFactory.getMessageConveyor().getMessage(
                    LibraryServiceMessages.NO_ACTIVE_AGENT_CONNECTIONS));
        }

        for (final TeaWebSocket webSocket : webSockets) {
            try {
                // strip out any unwanted events
                final List<Event> subscribedEvents = webSocket.getAgentSubscriptionDetails().getSubscribedEvents(events);

                if (subscribedEvents.size() > 0) {

                    // Send the event to the output stream of the web-socket
                    if ( message.getHeaders() != null ) {
                        // The same message object is reused for every socket. Clearing the ID
                        // makes enrichment assign a fresh ID for each send, and the body is
                        // overwritten each time.
                        message.getHeaders().setMessageID(null);
                    }

                    message.setBody(this.mapper.writeValueAsBytes(subscribedEvents));

                    Future<TeaResponseMessage> future = webSocket.sendRequest(message);
                    futures.add(future);
                }
            } catch (Exception e) {
                // A failure on one socket does not stop delivery to the others.
                logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(
                        LibraryServiceMessages.FAILED_TO_SEND_MESSAGE_TO, webSocket.getDestinationURI()));
            }
        }

        if (sync) {
            final Iterator<Future<TeaResponseMessage>> it = futures.iterator();
            while (it.hasNext()) {
                final Future<TeaResponseMessage> future = it.next();
                try {
                    // Futures are waited on one after another, so the worst case is 10 seconds
                    // times the number of sockets.
                    future.get(10, TimeUnit.SECONDS);
                } catch (Exception e) {
                    logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(
                            LibraryServiceMessages.NO_ACK_RECEIVED_FOR_EVENT), e);
                }
            }
        }
    }


    public boolean hasConnection() {
        // Counts only sockets from createConnection and accepted server upgrades.
        return !agentUriToWebSocketMap.isEmpty();
    }

    protected class NotFoundResponse extends TeaResponseMessage {
        public NotFoundResponse() {
            setHeaders(new TeaResponseHeaders());
            getHeaders().setStatusCode(404);
        }
    }

    protected class ServerErrorResponse extends TeaResponseMessage {
        public ServerErrorResponse() {
            setHeaders(new TeaResponseHeaders());
            getHeaders().setStatusCode(500);
        }
    }

}
