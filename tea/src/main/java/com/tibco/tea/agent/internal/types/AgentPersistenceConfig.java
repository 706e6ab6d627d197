/*
 * Jackson bean holding a JDBC connection URL, user name and password. It has getters but no
 * setters, so values reach it only through its annotated fields.
 */
package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The database where shared objects are kept, as the server sends it in the
 * agentpersistenceconfig header or to setAgentPersistenceConfig: a JDBC connection URL with its
 * user name and password.
 */
public class AgentPersistenceConfig implements Serializable {

    private static final long serialVersionUID = -3034985238467420937L;

    @JsonProperty
    protected String connectionUrl;
    @JsonProperty
    protected String username;
    /**
     * A plain field, included whenever the object is written as JSON or Java-serialized.
     */
    @JsonProperty
    protected String password;

    public String getConnectionUrl() {
        return connectionUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

}
