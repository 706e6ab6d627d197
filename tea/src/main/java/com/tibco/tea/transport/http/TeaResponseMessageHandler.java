/*
 * Callback with a single method that receives the response message.
 */
package com.tibco.tea.transport.http;

/**
 * Hears the response to a request sent over a TEA web socket.
 */
public interface TeaResponseMessageHandler {

    void onResponse(TeaResponseMessage message);
}
