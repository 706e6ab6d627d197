/*
 * Callback contract notified with a configuration event when an LDAP realm is added, updated or
 * deleted.
 */
package com.tibco.tea.agent.api;

import java.util.EventListener;

public interface TeaLdapConfigurationListener extends EventListener {
    void onRealmAdded(TeaLdapConfigurationEvent teaLdapConfigurationEvent);
    void onRealmUpdated(TeaLdapConfigurationEvent teaLdapConfigurationEvent);
    void onRealmDeleted(TeaLdapConfigurationEvent teaLdapConfigurationEvent);
}
