/*
 * Object type that reports its type name and type description and has members.
 */
package com.tibco.tea.agent.api;

public interface TopLevelTeaObject  extends BaseTeaObject, WithMembers {

  String getTypeName();

  String getTypeDescription();
}
