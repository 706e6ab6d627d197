package com.tibco.tea.agent.internal;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/* Jackson mixin that provides a creator annotation to deserialise the PasswordAuthentication object */
public abstract class PasswordAuthenticationMixin {
    /**
     * The parameter names map the JSON fields userName and password onto the two-argument
     * constructor.
     */
    @JsonCreator
    PasswordAuthenticationMixin(@JsonProperty("userName") String userName, @JsonProperty("password") char[] password) {
    }
}
