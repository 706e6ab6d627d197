/*
 * Routes incoming HTTP requests for an agent to reflective target methods, and registers or
 * unregisters the agent with a remote server. init fills the dispatcher from the inherited entry
 * map, so it must run before processRequest can match anything. processRequest finds the first
 * match, may refuse the request until a connection-type object has been addressed, and then either
 * hands the raw request and response to the target or builds named arguments and writes the result
 * as JSON or multipart. Registration and unregistration each start a short-lived Jetty HttpClient,
 * optionally with SSL settings gathered through the setters, and PUT a JSON task to the server's
 * /teaa/task path.
 */
package com.tibco.tea.agent.internal.server;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.tibco.tea.agent.annotations.KeyParam;
import com.tibco.tea.agent.annotations.TeaParam;
import com.tibco.tea.agent.api.AgentTypeId;
import com.tibco.tea.agent.api.MethodType;
import com.tibco.tea.agent.api.TeaAgentResponseHeaders;
import com.tibco.tea.agent.api.TeaPersistence;
import com.tibco.tea.agent.internal.AgentObjectTypeMetadata;
import com.tibco.tea.agent.internal.BaseTeaAgent;
import com.tibco.tea.agent.internal.ExceptionHandlingUtil;
import com.tibco.tea.agent.internal.FileUtil;
import com.tibco.tea.agent.internal.RequestDispatcherEntry;
import com.tibco.tea.agent.internal.RequestTarget;
import com.tibco.tea.agent.internal.RequestTargetForTaskManager;
import com.tibco.tea.agent.internal.SslContextFactoryBuilder;
import com.tibco.tea.agent.internal.TeaAgentUtil;
import com.tibco.tea.agent.internal.types.AgentParamType;
import com.tibco.tea.agent.messages.AgentLifecycleMessages;
import com.tibco.tea.agent.messages.AgentServiceMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;
import com.tibco.tea.agent.persistence.AgentPersistence;
import com.tibco.tea.agent.support.TeaConnectionObjectNeededException;
import com.tibco.tea.agent.support.TeaIllegalStateException;
import com.tibco.tea.agent.types.SpecialTypes;
import com.tibco.tea.http.util.dispatcher.MatchingTarget;
import com.tibco.tea.http.util.dispatcher.RequestDispatcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.activation.DataSource;
import javax.net.ssl.SSLContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.api.ContentResponse;
import org.eclipse.jetty.client.api.Request;
import org.eclipse.jetty.client.util.StringContentProvider;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.HttpMethod;
import org.eclipse.jetty.util.MultiPartInputStreamParser;
import org.eclipse.jetty.util.MultiPartOutputStream;
import org.eclipse.jetty.util.component.Destroyable;
import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * 
 * Base class for agent servers: dispatches HTTP requests to the registered
 * agent methods and handles registration with the TEA server.
 * 
 */
public abstract class BaseTeaAgentServer extends BaseTeaAgent {

	/**
	 * Holds one registration per URI template and HTTP method name; it is filled only in init and
	 * read by getMatchingTarget.
	 */
	private final RequestDispatcher<RequestTarget> requestDispatcher;

	/**
	 * Becomes true after the first request whose path targets a connection object type has been
	 * dispatched. No shown code sets it back to false.
	 */
	private boolean isConnectionObjectExists = false;

	/**
	 * Added in front of each agent response header name, so a header key "x" is sent as
	 * "tea.agent.header.x".
	 */
	private static final String TEA_AGENT_HEADER_PREFIX = "tea.agent.header.";

	public static final String TEA_CORRELATION_ID_HEADER = "teaCorrelationId";

	/**
	 * Timeout in milliseconds (60 seconds) for each outgoing request: the accessibility check,
	 * registration and unregistration.
	 */
	private static final long HTTP_EXCHANGE_TIME_OUT = 60000;

	/**
	 * Collects the key store and trust store settings from the setters below. It also decides
	 * whether the registration clients use SSL.
	 */
	private final TeaAgentSslContextFactoryBuilder teaAgentHttpClientSslContextFactoryBuilder;

	public BaseTeaAgentServer(String name, String version, String agentInfo) {
		// Delegates with a null SSLContext, leaving SSL to whatever the setters configure later.
		this(name, version, agentInfo, null);
	}

	public BaseTeaAgentServer(String name, String version, String agentInfo, SSLContext sslContext) {
		super(name, version, agentInfo);
		requestDispatcher = new RequestDispatcher<>();
		teaAgentHttpClientSslContextFactoryBuilder = new TeaAgentSslContextFactoryBuilder(
				SslContextFactoryBuilder.ProviderType.TEA_AGENT_HTTP_CLIENT, sslContext);
	}

	protected abstract void log(String message);

	protected abstract void log(String message, Throwable th);

	@Override
	protected void init() {
		// Subclasses can override skipSuperInit to bypass the parent initialisation while still
		// registering paths below.
		if (!skipSuperInit()) {
			super.init();
		}
		for (Entry<String, List<RequestDispatcherEntry>> entry : getRequestDispatcherEntries().entrySet()) {
			List<RequestDispatcherEntry> requestDispatcherEntries = entry.getValue();
			for (RequestDispatcherEntry requestDispatcherEntry : requestDispatcherEntries) {
				log(MessageConveyorFactory.getMessageConveyor().getMessage(
						AgentLifecycleMessages.REGISTERING_PATH_WITH_REQ_DISPATCHER_FOR_HTTP_METHODS,
						requestDispatcherEntry.getUriTemplate(), requestDispatcherEntry.getMethodType().toString(),
						requestDispatcherEntry.getRequestTarget().getMethod()));
				// Each entry is registered for a single method name, so a template served for both
				// GET and PUT needs two entries.
				requestDispatcher.registerPath(requestDispatcherEntry.getUriTemplate(),
						new String[] { requestDispatcherEntry.getMethodType().toString() },
						requestDispatcherEntry.getRequestTarget());
			}
		}
		log(MessageConveyorFactory.getMessageConveyor().getMessage(AgentLifecycleMessages.INIT_AGENTNAME_VERSION,
				getExtenderDetails().getName(), getExtenderDetails().getVersion()));
	}

	/**
	 * Hook for subclasses; the default keeps the parent init in the chain.
	 */
	protected boolean skipSuperInit() {
		return false;
	}

	public Map<String, List<RequestDispatcherEntry>> getRequestDispatcherEntries() {
		// Returns the inherited map directly rather than a copy, so init, getPersistence and
		// callers all see the same entries.
		return requestDispatcherEntriesMap;
	}

	/**
	 * This method returns a boolean value indicating if the path is targeted at
	 * an object type marked as a connection
	 */
	private boolean isTeaConnectionObjectOperation(String path) {
		// The object type is the first segment after the leading slash: for "/conn/abc" idx is 5
		// and the type is "conn". A path with no second slash, such as "/conn", is not treated as
		// a connection operation.
		int idx = path.indexOf('/', 1);
		if (idx == -1) {
			return false;
		}
		String objectType = path.substring(1, path.indexOf('/', 1));

		// Unknown object types yield false rather than an error.
		AgentObjectTypeMetadata agentObjectTypeMetadata = agentObjectTypeMetadataMap.get(objectType);
		if (agentObjectTypeMetadata != null) {
			return agentObjectTypeMetadata.containsSpecialType(SpecialTypes.CONNECTION.toString());
		}

		return false;
	}

	/**
	 * This method returns a boolean value indicating if the path is targeted at
	 * the core agent operations (paths starting with /agent)
	 */
	private boolean isTeaCoreAgentOperation(String path) {
		// This is a prefix test, so "/agentinfo" also counts as a core operation, as does
		// "/agent".
		if (path.startsWith("/agent")) {
			return true;
		}
		return false;
	}

	private boolean isTeaConnectionObjectNeeded() {
		// True when the agent declares the CONNECTION special type among its inherited
		// specialTypes.
		return specialTypes.contains(SpecialTypes.CONNECTION.toString());
	}

	public void processRequest(String path, HttpServletRequest request, HttpServletResponse response,
			MethodType methodType) throws IOException {
		// Order matters: match first (404 if none), then the connection gate, then dispatch, then
		// the flag update, then debug logging.
		logRequest(path, request, methodType);

		MatchingTarget<RequestTarget> matchingTarget = getMatchingTarget(path, methodType);

		if (matchingTarget == null) {
			log(MessageConveyorFactory.getMessageConveyor().getMessage(
					AgentLifecycleMessages.NO_SUPPORTED_METHOD_FOUND_FOR_PATH_AND_METHOD, path,
					methodType.toString()));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return;
		}

		boolean isTeaConnectionObjectOperation = isTeaConnectionObjectOperation(path);

		// The request is refused only when all four hold. The path is not under /agent, it does
		// not address a connection object type, no connection object request has been dispatched
		// yet, and the agent declares the CONNECTION type.
		if (!isTeaCoreAgentOperation(path) && !isTeaConnectionObjectOperation && !isConnectionObjectExists
				&& isTeaConnectionObjectNeeded()) {
			ExceptionHandlingUtil.processExceptions(response, matchingTarget.getTarget(),
					new TeaConnectionObjectNeededException(MessageConveyorFactory.getMessageConveyor()
							.getMessage(AgentLifecycleMessages.TEA_CONNECTION_OBJ_NEEDED)),
					objectMapper);
			return;
		}

		boolean takesRequestResponseAsArguments = takesRequestResponseAsArguments(matchingTarget);
		// Targets taking exactly (request, response) write their own reply. All other targets get
		// an argument map and have their result serialised here.
		if (takesRequestResponseAsArguments) {
			processRequestWithRequestAndResponse(request, response, matchingTarget);
		} else {
			processRequest(request, response, matchingTarget);
		}

		// The flag is set once dispatch returns, whatever status the target or the exception
		// handling wrote.
		if (isTeaConnectionObjectOperation) {
			// Marks the flag true only if the connection object exists which
			// allows the other operation without complaining TeaConnectionObj
			// not found
			isConnectionObjectExists = true;
		}

		// Skipped if dispatch threw an IOException, since that propagates to the caller.
		logResponse(path, response, methodType);
	}

	private void logRequest(String path, HttpServletRequest request, MethodType methodType) throws IOException {
		if (TeaAgentUtil.logger.isDebugEnabled()) {
			TeaAgentUtil.logger.debug(MessageConveyorFactory.getMessageConveyor().getMessage(
					AgentLifecycleMessages.REQ_RECEIVED_FOR_PATH_AND_METHOD_TYPE_WITH_CONTENT_TYPE_AND_PARAMS, path,
					methodType, request.getContentType(), request.getParameterMap()));
		}
	}

	private void logResponse(String path, HttpServletResponse response, MethodType methodType) {
		if (TeaAgentUtil.logger.isDebugEnabled()) {
			TeaAgentUtil.logger.debug(MessageConveyorFactory.getMessageConveyor().getMessage(
					AgentLifecycleMessages.REQ_COMPLETED_FOR_PATH_AND_METHOD_TYPE_WITH_CONTENT_TYPE_AND_RESP_STATUS,
					path, methodType, response.getContentType(), response.getStatus()));
		}
	}

	private MatchingTarget<RequestTarget> getMatchingTarget(String path, MethodType methodType) {
		// The method name string must match the one used in registerPath during init.
		List<MatchingTarget<RequestTarget>> matchList = requestDispatcher.matchPath(path, methodType.toString());
		if (matchList.isEmpty()) {
			return null;
		}

		// The first match is used
		return matchList.get(0);
	}

	private boolean takesRequestResponseAsArguments(MatchingTarget<RequestTarget> matchingTarget) {
		RequestTarget target = matchingTarget.getTarget();
		Method method = target.getMethod();

		if (method != null) {
			Class<?>[] parameterTypes = method.getParameterTypes();
			// isAssignableFrom accepts the declared type or any supertype, so a method declared
			// (Object, Object) or (ServletRequest, ServletResponse) also receives the raw request
			// and response.
			if (parameterTypes.length == 2) {
				if (parameterTypes[0].isAssignableFrom(HttpServletRequest.class)
						&& parameterTypes[1].isAssignableFrom(HttpServletResponse.class)) {
					return true;
				}
			}
		}

		return false;
	}

	private void processRequestWithRequestAndResponse(HttpServletRequest request, HttpServletResponse response,
			MatchingTarget<RequestTarget> matchingTarget) throws IOException {
		RequestTarget target = matchingTarget.getTarget();

		try {
			Object[] arguments = new Object[2];
			arguments[0] = request;
			arguments[1] = response;
			// The return value is discarded; the target is expected to write to the response
			// itself.
			target.getMethod().invoke(target.getInstance(), arguments);
		} catch (InvocationTargetException e) {
			log(MessageConveyorFactory.getMessageConveyor().getMessage(AgentServiceMessages.EXCEPTION_ON_METHOD_INVOCATION,
					target.getMethod()), e);
			// Target exceptions go to ExceptionHandlingUtil with the target and objectMapper. The
			// two reflective failures below instead send a plain 500 carrying the exception
			// message.
			ExceptionHandlingUtil.processExceptions(response, target, e, objectMapper);
			return;
		} catch (IllegalArgumentException e) {
			log(MessageConveyorFactory.getMessageConveyor().getMessage(AgentServiceMessages.EXCEPTION_ON_METHOD_INVOCATION,
					target.getMethod()), e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
			return;
		} catch (IllegalAccessException e) {
			log(MessageConveyorFactory.getMessageConveyor().getMessage(AgentServiceMessages.EXCEPTION_ON_METHOD_INVOCATION,
					target.getMethod()), e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
			return;
		}
		// Reached only when the invocation returned normally.
		response.setStatus(HttpServletResponse.SC_OK);
	}

	private void processRequest(HttpServletRequest request, HttpServletResponse response,
			MatchingTarget<RequestTarget> matchingTarget)
			throws JsonParseException, JsonMappingException, IOException, JsonGenerationException {
		// The "pretty" query parameter is parsed by TeaAgentUtil and passed to getResult.
		boolean pretty = TeaAgentUtil.getBooleanFromParam(request.getParameter("pretty"));
		RequestTarget target = matchingTarget.getTarget();

		try {
			Map<String, Object> argsMap = getArgsMapFromHttpRequest(matchingTarget, request);

			// getResult receives the assembled argument map and the response, and returns either a
			// Map for multipart output or a JSON String.
			Object result = target.getResult(argsMap, pretty, response);

			//putting all the response headers in response
			Map<String, Object> taskDetails;
			// argsMap is read again after getResult. Headers are copied only if a "taskDetails"
			// map is present at that point and carries TeaAgentResponseHeaders.
			if ((taskDetails = (Map<String, Object>) argsMap.get("taskDetails")) != null) {
				TeaAgentResponseHeaders teaAgentResponseHeaders = (TeaAgentResponseHeaders) taskDetails.get("teaAgentResponseHeaders");
				if (teaAgentResponseHeaders != null) {
					for (Entry<String, String> headerEntry : teaAgentResponseHeaders.getHeaders().entrySet()) {
						response.setHeader(TEA_AGENT_HEADER_PREFIX + headerEntry.getKey(), headerEntry.getValue());
					}
				}
			}

			// A Map result must hold a String under "task" and a DataSource under "dataSource". A
			// missing or mistyped entry throws inside the try and is handled by the catch below,
			// possibly after part of the body was written.
			if (result instanceof Map) {
				ServletOutputStream outputStream = response.getOutputStream();
				MultiPartOutputStream multiPartOutputStream = new MultiPartOutputStream(outputStream);
				try {
					// The boundary generated by the multipart stream must be in the content type
					// before any part is written, so clients can split the body.
					response.setContentType("multipart/form-data; boundary=" + multiPartOutputStream.getBoundary());
					@SuppressWarnings("unchecked")
					Map<String, Object> resultMap = (Map<String, Object>) result;
					String task = (String) resultMap.get("task");
					multiPartOutputStream.startPart("application/json; charset=UTF-8",
							new String[] { "Content-Disposition: form-data; name=\"task\"" });
					multiPartOutputStream.write(task.getBytes(StandardCharsets.UTF_8));
					DataSource ds = (DataSource) resultMap.get("dataSource");
					multiPartOutputStream.startPart(ds.getContentType(), new String[] {
							"Content-Disposition: form-data; name=\"dataSource\"; filename=\""
									+ URLEncoder.encode(ds.getName(), "UTF-8") + "\"" });
					byte[] b = new byte[1024];
					FileUtil.copyStream(ds.getInputStream(), multiPartOutputStream, b);
				} finally {
					// Closed in finally so the multipart stream is closed even when copying the
					// data source fails.
					multiPartOutputStream.close();
				}
				response.setStatus(HttpServletResponse.SC_OK);
			} else if (result instanceof String) {
				String json = (String) result;
				if (json != null) {
					response.setContentType("application/json");
					response.setCharacterEncoding("UTF-8");
					response.getWriter().write(json);
					response.setStatus(HttpServletResponse.SC_OK);
				}
			}
		} catch (Exception e) {
			log(MessageConveyorFactory.getMessageConveyor().getMessage(AgentServiceMessages.EXCEPTION_ON_METHOD_INVOCATION,
					target.getMethod()), e);
			// Every failure, including argument building and JSON parsing, is logged and turned
			// into an error response rather than propagated.
			ExceptionHandlingUtil.processExceptions(response, target, e, objectMapper);
		}

	}

	/**
	 * Builds the name-to-value map that getResult consumes. Sources are URI template parameters,
	 * KeyParam values, JSON body objects, query parameters, annotation defaults and multipart
	 * attachments. It also adds "httpRequest" for request-typed parameters and "tea.attachments"
	 * for the attachment map.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> getArgsMapFromHttpRequest(MatchingTarget<RequestTarget> matchingTarget,
			HttpServletRequest request)
			throws JsonParseException, JsonMappingException, IOException, ServletException {
		RequestTarget target = matchingTarget.getTarget();

		Method method = target.getMethod();
		Class<?>[] parameterTypes = method.getParameterTypes();
		Annotation[][] annotations = method.getParameterAnnotations();
		Map<String, Object> arguments = new HashMap<>();
		InputStreamReader inputStream = null;
		CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();
		// With IGNORE, malformed UTF-8 byte sequences in the body are dropped instead of causing a
		// decoding error.
		decoder.onMalformedInput(CodingErrorAction.IGNORE);

		Map<String, DataSource> attachments;
		// In a multipart body the part named "main" carries the JSON body. Every other part
		// becomes an attachment keyed by its part name.
		if (request.getContentType() != null && request.getContentType().startsWith("multipart/form-data")) {
			MultiPartInputStreamParser multiPartInputStream = new MultiPartInputStreamParser(
				request.getInputStream(), request.getContentType(), null, null);
			attachments = new HashMap<>();
			arguments.put("tea.attachments", attachments);
			for (Part aPart : multiPartInputStream.getParts()) {
				if ("main".equals(aPart.getName())) {
					// If several parts are named "main", the reader for the last one is kept.
					inputStream = new InputStreamReader(aPart.getInputStream(), decoder);
				} else {
					final MultiPartInputStreamParser.MultiPart multiPart = (MultiPartInputStreamParser.MultiPart) aPart;
					DataSource dataSource = new DataSource() {
						@Override
						public String getContentType() {
							return multiPart.getContentType();
						}

						@Override
						public InputStream getInputStream() throws IOException {
							// Each call wraps the same part in a fresh
							// DeleteOnCloseMultiPartInputStream.
							return new DeleteOnCloseMultiPartInputStream(multiPart);
						}

						@Override
						public String getName() {
							try {
								// Decoding failures are rethrown unchecked because
								// DataSource.getName declares no checked exceptions.
								return URLDecoder.decode(multiPart.getContentDispositionFilename(), "UTF-8");
							} catch (Exception exp) {
								throw new IllegalArgumentException(exp);
							}
						}

						@Override
						public OutputStream getOutputStream() throws IOException {
							return null;
						}
                    };
					attachments.put(multiPart.getName(), dataSource);
				}
			}
		} else {
			// Without a multipart body the whole request body is the JSON source, and there are no
			// attachments.
			if (request.getInputStream() != null) {
				inputStream = new InputStreamReader(request.getInputStream(), decoder);
			}
			attachments = null;
		}

		// Template parameters go in first, so a TeaParam or KeyParam of the same name overwrites
		// them below.
		for (Entry<String, String> entry : matchingTarget.getParameters().entrySet()) {
			arguments.put(entry.getKey(), entry.getValue());
		}

		for (int i = 0; i < parameterTypes.length; i++) {
			// A request-typed parameter is recorded under the fixed key "httpRequest", and its
			// annotations are not examined.
			if (parameterTypes[i] instanceof Class && HttpServletRequest.class.isAssignableFrom(parameterTypes[i])) {
				arguments.put("httpRequest", request);
			} else {
				Annotation[] paramAnnotations = annotations[i];
				for (Annotation annotation : paramAnnotations) {
					if (annotation instanceof KeyParam) {
						String param = ((KeyParam) annotation).value();
						// The value comes only from the matched URI template; a name the template
						// lacks maps to null.
						String paramValue = matchingTarget.getParameters().get(param);
						arguments.put(param, paramValue);
					} else if (annotation instanceof TeaParam) {
						String param = ((TeaParam) annotation).name();
						Object paramValue;
						// Object and credentials parameters are deserialised from the body reader
						// into the declared parameter class. Other types are read as query
						// parameter strings.
						if ((TeaAgentUtil.getTypeFromClass(parameterTypes[i], false) == AgentParamType.OBJECT)
								|| (TeaAgentUtil.getTypeFromClass(parameterTypes[i], false) == AgentParamType.CREDENTIALS)) {
							paramValue = objectMapper.readValue(inputStream, parameterTypes[i]);
							// Attachments are merged into the parsed body only for task-manager
							// targets whose body parsed into a Map. Each attachment's part name is
							// used as the key.
							if (attachments != null && target instanceof RequestTargetForTaskManager
									&& paramValue instanceof Map) {
								for (Entry<String, DataSource> attachmentEntry : attachments.entrySet()) {
									((Map<Object, Object>) paramValue).put(attachmentEntry.getKey(),
											attachmentEntry.getValue());
								}
							}
						} else {
							paramValue = request.getParameter(param);
						}
						// "AGENT_DEFAULT_VALUE" marks a parameter with no default. Otherwise a
						// missing value takes the default string; for example a default of "10"
						// with no query parameter gives "10".
						if (paramValue == null
								&& !((TeaParam) annotation).defaultValue().equals("AGENT_DEFAULT_VALUE")) {
							paramValue = ((TeaParam) annotation).defaultValue();
						}

						// DataSource parameters are looked up among the multipart attachments by
						// parameter name, not read from the body or query; without a multipart
						// body there are none.
						if (parameterTypes[i] == DataSource.class) {
							arguments.put(param, attachments != null ? attachments.get(param) : null);
						} else {
							arguments.put(param, paramValue);
						}
					}
				}
			}
		}
		return arguments;
	}

	private void checkAgentAccessibility(HttpClient httpClient, String agentUrl)
			throws ExecutionException, URISyntaxException, InterruptedException, TimeoutException,
			JsonParseException, JsonMappingException, IOException {
		URI uri;
		// Probes agentUrl plus "/agent/info" with a GET; any status other than 200 makes
		// handleError throw.
		uri = new URI(agentUrl + "/agent/info");
		Request request = httpClient.newRequest(uri).method(HttpMethod.GET)
				.timeout(HTTP_EXCHANGE_TIME_OUT, TimeUnit.MILLISECONDS);
		ContentResponse response = request.send();
		if (response.getStatus() != HttpServletResponse.SC_OK) {
			handleError(response);
		}
	}

	public void autoRegisterAgent(String serverURL) throws TeaAgentRegistrationException {
		// The default agent name is derived from this agent's own URL and context path.
		String agentURL = getAgentURL() + getContextPath();
		String agentName = getAgentNameFromURL(agentURL);
		autoRegisterAgent(agentName, serverURL);
	}

	private String getAgentNameFromURL(String agentURL) {
		return agentURL.replaceAll("(http|https)://", "").replaceAll("(/|:)", "_").replaceAll("\\[", "_").replaceAll("\\]", "_");
	}

	public void autoRegisterAgent(String agentName, String serverURL) throws TeaAgentRegistrationException {
		try {
			SslContextFactory sslContextFactory;
			// The SSL settings from the setters are used only when the builder reports SSL as
			// enabled.
			if (teaAgentHttpClientSslContextFactoryBuilder.sslEnabled()) {
				sslContextFactory = teaAgentHttpClientSslContextFactoryBuilder.configureSslContextFactory();
			} else {
				// Uses the platform's default trust store when no SSL configuration is given
				sslContextFactory = new SslContextFactory(false);
			}
			HttpClient httpClient = new HttpClient(TeaAgentSslContextFactoryBuilder.forJettyClient(sslContextFactory));
			try {
				// A start failure is wrapped as IOException, and the outer catch then wraps it
				// again as a registration failure.
				httpClient.start();
			} catch (Exception e) {
				throw new IOException(e);
			}
			try {
				String agentURL = getAgentURL() + getContextPath();

				// This test is to avoid registering an unreachable agent.
				checkAgentAccessibility(httpClient, agentURL);

				URI uri = new URI(serverURL).resolve("/teaa/task");
				// The JSON is built by concatenation, so agentURL and agentName are inserted as
				// they are and must not contain characters that need JSON escaping.
				String content = "{\"objectId\":\"" + "tea:tea:1.0.0" + ":TEA:\"," + "\"operation\":\""
						+ "registerAgent" + "\",\"params\":{" + "\"url\":" + "\"" + agentURL + "\"" + ","
						+ "\"name\":" + "\"" + agentName + "\"" + "}," + "\"methodType\":" + "\"UPDATE\"}";
				Request request = httpClient.newRequest(uri).method(HttpMethod.PUT)
						.content(new StringContentProvider(content), "application/json;charset=utf-8")
						.timeout(HTTP_EXCHANGE_TIME_OUT, TimeUnit.MILLISECONDS);
				ContentResponse response = request.send();
				if (response.getStatus() != HttpServletResponse.SC_OK) {
					handleError(response);
				}
			} finally {
				try {
					// Destroyable beans are collected before stop and destroyed after it, so the
					// client is fully stopped before its components are torn down.
					List<Destroyable> destroyables = new LinkedList<>();
					for (Object object : httpClient.getBeans()) {
						if (object instanceof Destroyable)
							destroyables.add((Destroyable) object);
					}
					httpClient.stop();
					for (Destroyable destroyable : destroyables) {
						destroyable.destroy();
					}
				} catch (Exception e) {
					throw new IOException(e);
				}
			}
		} catch (Throwable cause) {
			throw new TeaAgentRegistrationException(MessageConveyorFactory.getMessageConveyor().getMessage(
					AgentLifecycleMessages.AGENT_AUTO_REGISTRATION_FAILED), cause);
		}
	}

	@SuppressWarnings("unchecked")
	private void handleError(ContentResponse response)
			throws JsonParseException, JsonMappingException, IOException {
		if (response.getStatus() != HttpServletResponse.SC_OK) {
			String reason = response.getReason();
			// The failure reason comes from the "message" field of a JSON body when the content
			// type says JSON. Otherwise it is the raw body text, or the HTTP reason phrase when
			// the body is null.
			if (response.getContentAsString() != null
					&& response.getHeaders().get(HttpHeader.CONTENT_TYPE) != null
					&& response.getHeaders().get(HttpHeader.CONTENT_TYPE).contains("application/json")) {
				Map<String, Object> responseMap = (Map<String, Object>) objectMapper.readValue(response.getContentAsString(), Object.class);
				reason = (String) responseMap.get("message");
			} else if (response.getContentAsString() != null) {
				reason = response.getContentAsString();
			}
			// When called with a non-200 response this always throws, so callers treat a normal
			// return as success.
			throw new IllegalStateException(MessageConveyorFactory.getMessageConveyor().getMessage(
					AgentServiceMessages.AGENT_UNREGISTER_FAILED_WITH_HTTP_STATUS_AND_REASON, response
							.getStatus(), reason));
		}
	}

	public TeaPersistence getPersistence() {
		// Fails early with TeaIllegalStateException when no persistence configuration exists.
		// Otherwise each call builds a new AgentPersistence.
		if (getAgentObjectType().getAgentPersistenceConfig() == null) {
			throw new TeaIllegalStateException(MessageConveyorFactory.getMessageConveyor()
					.getMessage(AgentServiceMessages.AGENT_PERSISTENCE_CONFIG_NOT_FOUND));
		}
		return new AgentPersistence(getAgentObjectType().getAgentPersistenceConfig(), new AgentTypeId(
				getExtenderDetails().getName(), getExtenderDetails().getVersion()), teaObjectProviderCache,
				objectMapper, getExtenderDetails(), getRequestDispatcherEntries());
	}

	public void unregisterAgent(String serverURL) throws TeaAgentUnregistrationException {
		try {
			SslContextFactory sslContextFactory;
			if (teaAgentHttpClientSslContextFactoryBuilder.sslEnabled()) {
				sslContextFactory = teaAgentHttpClientSslContextFactoryBuilder.configureSslContextFactory();
			} else {
				// Uses the platform's default trust store when no SSL configuration is given
				sslContextFactory = new SslContextFactory(false);
			}
			HttpClient httpClient = new HttpClient(TeaAgentSslContextFactoryBuilder.forJettyClient(sslContextFactory));
			try {
				httpClient.start();
			} catch (Exception e) {
				throw new IOException(e);
			}
			try {
				URI uri = new URI(serverURL).resolve("/teaa/task");
				String agentName;
                // An agent id set through setAgentId takes priority. Without one, the name is
                // derived from the URL the same way as default registration.
                if (getExtenderDetails().getId() != null) {
                    agentName = getExtenderDetails().getId();
                } else {
                    String agentURL = getAgentURL() + getContextPath();
	                agentName = getAgentNameFromURL(agentURL);
                }
				String content = "{\"objectId\":\"" + "tea:tea:1.0.0" + ":TEA:\"," + "\"operation\":\""
						+ "unRegisterAgent" + "\",\"params\":"
						+ "{\"name\":" + "\"" + agentName + "\"" + "}," + "\"methodType\":" + "\"UPDATE\"}";
				Request request = httpClient.newRequest(uri).method(HttpMethod.PUT)
						.content(new StringContentProvider(content), "application/json;charset=utf-8")
						.timeout(HTTP_EXCHANGE_TIME_OUT, TimeUnit.MILLISECONDS);
				ContentResponse response = request.send();
				if (response.getStatus() != HttpServletResponse.SC_OK) {
					handleError(response);
				}
			} finally {
				try {
					// A stop failure is wrapped and surfaces as TeaAgentUnregistrationException
					// through the outer catch.
					httpClient.stop();
				} catch (Exception e) {
					throw new IOException(e);
				}
			}
		} catch (Throwable cause) {
			throw new TeaAgentUnregistrationException(MessageConveyorFactory.getMessageConveyor().getMessage(
					AgentServiceMessages.AGENT_UNREGISTER_FAILED), cause);
		}
	}

	protected abstract String getContextPath();

	protected abstract String getAgentURL();

	public void setAgentId(String agentId) {
		// The id is stored on the extender details, where unregisterAgent picks it up as the agent
		// name.
		getExtenderDetails().setId(agentId);
	}

	public void setKeyStorePath(String keyStorePath) {
		// The key store and trust store setters only record values in the builder. They take
		// effect when the next registration or unregistration builds its client.
		teaAgentHttpClientSslContextFactoryBuilder.setKeyStorePath(keyStorePath);
	}

	public void setKeyStorePassword(String password) {
		teaAgentHttpClientSslContextFactoryBuilder.setKeyStorePassword(password);
	}

	public void setCertAlias(String certAlias) {
		teaAgentHttpClientSslContextFactoryBuilder.setCertAlias(certAlias);
	}

	public void setKeyManagerPassword(String keyManagerPassword) {
		teaAgentHttpClientSslContextFactoryBuilder.setKeyManagerPassword(keyManagerPassword);
	}

	public void setTrustStorePath(String trustStorePath) {
		teaAgentHttpClientSslContextFactoryBuilder.setTrustStorePath(trustStorePath);
	}

	public void setTrustStorePassword(String trustStorePassword) {
		teaAgentHttpClientSslContextFactoryBuilder.setTrustStorePassword(trustStorePassword);
	}

    public void setExposePythonAPI(Boolean value) {
        // Stored on the extender details.
        getExtenderDetails().setExposePythonAPI(value);
    }
}
