/*
 * Jetty web socket listener for one TEA peer. It keeps the current session, hands binary frames to
 * the controller and tells the controller when the connection closes. Sending goes back through
 * the controller with whatever session is current at the time. Text frames are only logged, never
 * dispatched. Each socket owns its own subscription details, which replaceSubscriptions swaps out
 * wholesale.
 */
package com.tibco.tea.transport.http;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.tibco.tea.agent.events.Event;
import com.tibco.tea.agent.internal.AgentSubscriptionDetails;
import com.tibco.tea.agent.messages.LibraryServiceMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One end of a TEA web socket connection, accepted by the agent's server or made by
 * TeaCommunicationController as a client. Binary frames go to the controller to be dispatched;
 * requests and responses are sent through it. It holds the event subscriptions of its peer.
 * <p>
 * RequestTarget reads every object parameter of a socket request from the request body, this
 * type's too, so any JSON object reads as an unconnected instance; the operation itself gets the
 * socket the request came on.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TeaWebSocket implements WebSocketListener {

    private static final Logger logger = LoggerFactory.getLogger(TeaWebSocket.class);

    /**
     * Passed to the controller on close as the connection's key, and shown in every log line.
     */
    private final String destinationURI;
    private final TeaCommunicationController controller;
    private final AgentSubscriptionDetails agentSubscriptionDetails = new AgentSubscriptionDetails();
    /**
     * Volatile because Jetty sets and clears it on its own threads while senders read it on
     * theirs.
     */
    private volatile Session session;

    public TeaWebSocket(String destinationURI, TeaCommunicationController controller) {
        this.destinationURI = destinationURI;
        this.controller = controller;
    }

    /**
     * Has no destination and no controller; such an instance serves only as a deserialized
     * parameter value.
     */
    private TeaWebSocket() {
        this(null, null);
    }

    @Override
    public void onWebSocketConnect(Session session) {
        this.session = session;
        logger.debug(MessageConveyorFactory.getMessageConveyor().getMessage(
                LibraryServiceMessages.WEBSOCKET_FOR_DEST_URI_CONNECTED, destinationURI));
    }

    @Override
    public void onWebSocketBinary(byte[] payload, int offset, int length) {
        // The check skips building the message text when trace logging is off, since this runs for
        // every frame.
        if (logger.isTraceEnabled()) {
            logger.trace(MessageConveyorFactory.getMessageConveyor().getMessage(
                    LibraryServiceMessages.BINARY_MESSAGE_RECEIVED, destinationURI, length));
        }
        // Only the slice from offset to offset + length is the frame, so all three values are
        // passed on.
        controller.processMessage(this, payload, offset, length);
    }

    @Override
    public void onWebSocketText(String message) {
        logger.debug(MessageConveyorFactory.getMessageConveyor().getMessage(
                LibraryServiceMessages.TEXT_MESSAGE_RECEIVED, destinationURI, message));
    }

    @Override
    public void onWebSocketClose(int statusCode, String reason) {
        logger.debug(MessageConveyorFactory.getMessageConveyor().getMessage(
                LibraryServiceMessages.CONNECTION_CLOSED_WITH_STATUS_CODE, destinationURI, statusCode, reason));
        // Cleared first, so a later close() finds no session and does nothing.
        session = null;
        // The controller is told which connection to release by its destination URI, not by the
        // socket.
        controller.releaseConnection(destinationURI);
    }

    @Override
    public void onWebSocketError(Throwable cause) {
        // Every error is logged with the send-failure message, whatever its cause.
        logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(
                LibraryServiceMessages.FAILED_TO_SEND_MESSAGE_TO, destinationURI), cause);
    }

    /**
     * Sends a request; the future completes with its response.
     */
    public Future<TeaResponseMessage> sendRequest(TeaRequestMessage message) throws Exception {
        // Reads the session once per call; when no session is current, the controller receives
        // null.
        return controller.sendRequest(session, message);
    }

    public void sendResponse(TeaRequestMessage request, TeaResponseMessage response) throws IOException {
        controller.sendResponse(session, request, response);
    }

    public String getDestinationURI() {
        return destinationURI;
    }

    /**
     * Returns the live object, so changes made through it affect this socket's subscriptions.
     */
    public AgentSubscriptionDetails getAgentSubscriptionDetails() {
        return agentSubscriptionDetails;
    }

    public void replaceSubscriptions(Map<String, Map<String, List<Event.EventType>>> subscriptions) {
        agentSubscriptionDetails.replaceSubscriptions(subscriptions);
    }

    /**
     * Closes the connection.
     */
    public void close() {
        // Copied into a local so that a concurrent onWebSocketClose clearing the field cannot land
        // between the null check and the close call.
        Session current = session;
        if (current != null) {
            current.close();
        }
    }
}
