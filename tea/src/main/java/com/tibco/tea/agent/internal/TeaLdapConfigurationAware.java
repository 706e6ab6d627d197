/*
 * A marker interface that adds no members to SingletonTeaObject.
 */
package com.tibco.tea.agent.internal;

import com.tibco.tea.agent.api.SingletonTeaObject;

public interface TeaLdapConfigurationAware extends SingletonTeaObject {

}
