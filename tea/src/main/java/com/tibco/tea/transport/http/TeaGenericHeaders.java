/*
 * Abstract base for a message's JSON header block; Jackson picks the request or response header
 * subtype from the "Type" property, so a reader can branch on instanceof to tell requests from
 * responses.
 */
package com.tibco.tea.transport.http;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, property="Type")
@JsonSubTypes({
        @JsonSubTypes.Type(value= TeaRequestMessage.TeaRequestHeaders.class),
        @JsonSubTypes.Type(value=TeaResponseMessage.TeaResponseHeaders.class)
        })
public abstract class TeaGenericHeaders {

    private String version;

    @JsonProperty("Version")
    public String getVersion() {
        return version;
    }

    // Returns this so calls can be chained; a version left null is filled with the protocol
    // version before the message is sent.
    public TeaGenericHeaders setVersion(String version) {
        this.version = version;
        return this;
    }

    protected abstract String getMessageType();
}
