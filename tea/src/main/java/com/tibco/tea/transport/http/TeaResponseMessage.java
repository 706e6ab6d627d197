/*
 * Response message for a TEA web socket: a typed headers object plus the body that the base class
 * carries. The headers' content type is what getContentType reports to the base class, and
 * getMessageType tags the headers as a Response. Setters return this for chaining.
 */
package com.tibco.tea.transport.http;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * A response sent over a TEA web socket: its headers, then its body.
 */
public class TeaResponseMessage extends AbstractMessage {

    private TeaResponseHeaders headers;

    @Override
    public TeaResponseHeaders getHeaders() {
        return headers;
    }

    public TeaResponseMessage setHeaders(TeaResponseHeaders headers) {
        this.headers = headers;
        return this;
    }

    @Override
    protected String getContentType() {
        // Null until headers are set, so a response built without headers has no content type.
        return headers != null ? headers.getContentType() : null;
    }

    /**
     * The headers of a response: the id of the request it answers, its HTTP status code and its
     * content type.
     */
    @JsonTypeName("Response")
    public static class TeaResponseHeaders extends TeaGenericHeaders {
        /**
         * Holds the same value as the MessageID of the request being answered.
         */
        private String messageID;
        /**
         * A primitive, so an unset status reads as 0 and is written as 0 rather than being
         * omitted.
         */
        private int statusCode;
        private String contentType;

        @JsonProperty("MessageID")
        public String getMessageID() {
            return messageID;
        }

        public TeaResponseHeaders setMessageID(String messageID) {
            this.messageID = messageID;
            return this;
        }

        @JsonProperty("StatusCode")
        public int getStatusCode() {
            return statusCode;
        }

        public TeaResponseHeaders setStatusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        /**
         * The capitalized JSON names sit on the getters, like those of the request headers.
         */
        @JsonProperty("ContentType")
        public String getContentType() {
            return contentType;
        }

        public TeaResponseHeaders setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        @Override
        protected String getMessageType() {
            return "Response";
        }
    }
}
