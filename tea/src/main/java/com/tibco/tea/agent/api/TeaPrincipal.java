/*
 * Serializable principal whose name is the user id given at construction; it can also hold a SAML
 * token, which stays null until set.
 */
package com.tibco.tea.agent.api;

import java.io.Serializable;
import java.security.Principal;

public class TeaPrincipal implements Principal, Serializable {
    private static final long serialVersionUID = 6259802863394046278L;
    private final String name;
    private String samlToken = null;

    public TeaPrincipal(String userId) {
        this.name = userId;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public void setSamlToken(String samlToken) {this.samlToken = samlToken;}

}
