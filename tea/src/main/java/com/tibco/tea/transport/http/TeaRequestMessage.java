/*
 * Request message for a TEA web socket: a typed headers object plus the body that the base class
 * carries. The headers' content type is what getContentType reports to the base class, and
 * getMessageType tags the headers as a Request. Every setter returns this, so a request can be
 * built in one chain.
 */
package com.tibco.tea.transport.http;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.net.URI;

/**
 * A request sent over a TEA web socket: its headers, then its body.
 */
public class TeaRequestMessage extends AbstractMessage {

    private TeaRequestHeaders headers;

    @Override
    public TeaRequestHeaders getHeaders() {
        return headers;
    }

    public TeaRequestMessage setHeaders(TeaRequestHeaders headers) {
        this.headers = headers;
        return this;
    }

    @Override
    protected String getContentType() {
        // Null until headers are set, so a message built without headers has no content type.
        return headers != null ? headers.getContentType() : null;
    }

    /**
     * The headers of a request: its id, the URI and method it is for, and its content type.
     */
    @JsonTypeName("Request")
    public static class TeaRequestHeaders extends TeaGenericHeaders {
        private String messageID;
        /**
         * Held as a java.net.URI; Jackson writes it in its string form.
         */
        private URI uri;
        /**
         * A plain string, not limited by this class to any set of HTTP methods.
         */
        private String methodType;
        private String contentType;

        /**
         * The capitalized JSON names are set on the getters, so they are the names used in the
         * written headers.
         */
        @JsonProperty("MessageID")
        public String getMessageID() {
            return messageID;
        }

        public TeaRequestHeaders setMessageID(String messageID) {
            this.messageID = messageID;
            return this;
        }

        @JsonProperty("URI")
        public URI getUri() {
            return uri;
        }

        public TeaRequestHeaders setUri(URI uri) {
            this.uri = uri;
            return this;
        }

        @JsonProperty("Method")
        public String getMethodType() {
            return methodType;
        }

        public TeaRequestHeaders setMethodType(String methodType) {
            this.methodType = methodType;
            return this;
        }

        @JsonProperty("ContentType")
        public String getContentType() {
            return contentType;
        }

        public TeaRequestHeaders setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        /**
         * The type tag given to the base class; it matches the JsonTypeName on this class.
         */
        @Override
        protected String getMessageType() {
            return "Request";
        }
    }
}
