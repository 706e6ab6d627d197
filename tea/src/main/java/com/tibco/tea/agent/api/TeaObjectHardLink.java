/*
 * Contract for an object that points to another object by its object identifier.
 */
package com.tibco.tea.agent.api;

public interface TeaObjectHardLink extends BaseTeaObject {
  String getObjectID();
}
