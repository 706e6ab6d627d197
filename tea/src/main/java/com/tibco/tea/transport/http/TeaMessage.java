package com.tibco.tea.transport.http;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * A generic interface that various message implementations must follow. TEA aspires to be transport layer
 * agnostic but for the out of the box transport is via HTTP/Web sockets.
 */
public interface TeaMessage {


    /**
     * Returns Object so each message type can narrow its own headers class.
     */
    Object getHeaders();

    <T> T getBody(ObjectMapper mapper, Class<T> clazz) throws Exception;

}
