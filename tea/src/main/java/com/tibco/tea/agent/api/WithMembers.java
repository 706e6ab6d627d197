/*
 * Contract for an object that exposes a collection of member objects.
 */
package com.tibco.tea.agent.api;

import java.util.Collection;

public interface WithMembers {

  Collection<BaseTeaObject> getMembers();
}
