package com.tibco.tea.transport.http;

import java.util.Map;

/**
 * Serves the requests that arrive on a TEA web socket for the paths it is registered for.
 */
public interface TeaRequestMessageHandler {

    /**
     * @param webSocket  the socket the request came on, where the response goes
     * @param message    the request
     * @param parameters the path template and query parameters of the request
     */
    void onRequest(TeaWebSocket webSocket, TeaRequestMessage message, Map<String, Object> parameters);
}
