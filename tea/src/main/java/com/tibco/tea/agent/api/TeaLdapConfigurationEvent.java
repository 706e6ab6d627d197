/*
 * Carries an LDAP realm change as an event whose source depends on its kind: a delete event holds
 * only the realm name, while add and update events hold the full realm configuration. Callers
 * check the kind first, because asking a delete event for its configuration throws.
 */
package com.tibco.tea.agent.api;

import com.tibco.tea.agent.messages.LibraryServiceMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;
import com.tibco.tea.agent.support.TeaIllegalStateException;

import java.util.EventObject;

/**
 * Event Object for LDAP realm configuration event.
 *
 */
public class TeaLdapConfigurationEvent extends EventObject {

    private static final long serialVersionUID = 1365975223144809556L;

    public enum TYPE {
        ADD,
        DELETE,
        UPDATE
    }

    private final TYPE eventType;

    public TeaLdapConfigurationEvent(TYPE eventType, String realmName) {
        super(realmName);
        this.eventType = eventType;
    }

    public TeaLdapConfigurationEvent(TYPE eventType, LdapRealmConfig ldapRealmConfig) {
        super(ldapRealmConfig);
        this.eventType = eventType;
    }

    public LdapRealmConfig getRealmConfig() {
        // a DELETE event only carries the realm name
        if(TYPE.DELETE == this.eventType) {
            throw new TeaIllegalStateException(MessageConveyorFactory.getMessageConveyor().getMessage(
                    LibraryServiceMessages.OPERATION_NOT_SUPPORTED));
        }
        // The cast assumes add and update events were built with the configuration constructor
        // rather than the realm-name one.
        return (LdapRealmConfig) super.getSource();
    }

    public String getRealmName() {
        if(TYPE.DELETE == this.eventType) {
            return (String) super.getSource();
        }
        // For add and update, the name is taken from the carried configuration.
        return getRealmConfig().getRealmName();
    }

    public TYPE getEventType() {
        return eventType;
    }
}
