/*
 * Contract for sharing and unsharing objects and singletons, and for reading stored objects back
 * as JSON looked up by scope id, type name and object id.
 */
package com.tibco.tea.agent.api;

import java.util.Map;

import org.json.JSONObject;

public interface TeaPersistence {

  void share(TeaObject teaObject);

  void share(SingletonTeaObject singletonTeaObject);

  void unshare(TeaObject teaObject);

  void unshare(SingletonTeaObject singletonTeaObject);

  JSONObject getObject(String scopeId, String typeName, String objectId);

  Map<String, JSONObject> getObjectClosure(String scopeId, String typeName, String objectId);

  Map<String, JSONObject> getObjects(String scopeId, String typeName);
}
