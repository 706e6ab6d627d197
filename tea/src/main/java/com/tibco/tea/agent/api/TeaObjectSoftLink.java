/*
 * Contract for an object that points to another object by a path string.
 */
package com.tibco.tea.agent.api;

public interface TeaObjectSoftLink extends BaseTeaObject {
  String getPath();
}
