/*
 * Event record serialized with Jackson, with each field mapped to a JSON property of the same
 * name. It describes either a change to an object or a task result. A change event names the
 * object by key and object type and carries an event type, optional data and optional reference
 * names. A task result carries a task id and the response data. The agent name, type name, id and
 * version are filled only through setters. toString uses Guava's MoreObjects helper to list every
 * field that is not null.
 */
package com.tibco.tea.agent.events;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.tibco.tea.agent.internal.types.TaskExecutionResponse;
import com.tibco.tea.agent.messages.LibraryServiceMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;

import java.util.Set;

public class Event {

  @JsonProperty("type")
  private EventType type;

  @JsonProperty("data")
  private Object data;

  @JsonProperty("key")
  private String key;

  @JsonProperty("objectType")
  private String objectType;

  @JsonProperty("teaReferenceNames")
  private Set<String> teaReferenceNames;

  @JsonProperty("taskId")
  private String taskId;

  @JsonProperty("agentName")
  private String agentName;

  @JsonProperty("agentTypeName")
  private String agentTypeName;

  @JsonProperty("agentId")
  private String agentId;

  @JsonProperty("agentVersion")
  private String agentVersion;

  /**
   * Each event type has a short code, but toString still returns the constant's name, not the
   * code.
   */
  public enum EventType {

    ANY("A"),
    TASK("T"),
    INVALIDATE("I"),
    CONFIG_CHANGE("C"),
    STATUS_CHANGE("S"),
    REMOVED("R"),
    REFERENCE_CHANGE("RC"),
    CHILDREN_CHANGE("CC");

    public final String code;

    EventType(String code) {
      this.code = code;
    }

    @Override
    public String toString() {
      return super.toString();
    }
  }

  /**
   * No-argument constructor for Jackson; it skips the null checks of the object constructor, so
   * type and objectType can stay null.
   */
  public Event(){}

  /**
   * Same as the five-argument form with teaReferenceNames left null, so the same null checks
   * apply.
   */
  public Event(String key, String objectType, EventType type, Object data) {
    this(key, objectType, type, null, data);
  }

  public Event(String key, String objectType, EventType type, Set<String> teaReferenceNames, Object data) {
    // Object type and event type are required, and a null for either throws with a localized
    // message; a null key is allowed.
    if (objectType == null || type == null) {
      throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.OBJECT_EVENT_CANNOT_BE_EMPTY));
    }
    this.type = type;
    this.key = key;
    this.objectType = objectType;
    this.teaReferenceNames = teaReferenceNames;
    this.data = data;
  }

  /**
   * Task events get type TASK and skip the object checks, so key and objectType stay null here.
   */
  public Event(String taskId, TaskExecutionResponse data) {
    this.taskId = taskId;
    this.data = data;
    this.type = EventType.TASK;
  }

  public String getTaskId() {
    return taskId;
  }

  public void setTaskId(String taskId) {
    this.taskId = taskId;
  }

  public Object getData() {
    return data;
  }

  public String getKey() {
    return key;
  }

  public EventType getType() {
    return type;
  }

  public String getObjectType() {
    return objectType;
  }

  public Set<String> getTeaReferenceNames() {
    return teaReferenceNames;
  }

  public void setData(Object data) {
    this.data = data;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setObjectType(String objectType) {
    this.objectType = objectType;
  }

  public void setType(EventType type) {
    this.type = type;
  }

  public void setTeaReferenceNames(Set<String> teaReferenceNames) {
    this.teaReferenceNames = teaReferenceNames;
  }
  public String getAgentName() {
    return agentName;
  }

  public String getAgentId() {
    return agentId;
  }

  public String getAgentVersion() {
    return agentVersion;
  }

  public String getAgentTypeName() {
    return agentTypeName;
  }

  public void setAgentName(String agentName) {
    this.agentName = agentName;
  }

  public void setAgentId(String agentId) {
    this.agentId = agentId;
  }

  public void setAgentVersion(String agentVersion) {
    this.agentVersion = agentVersion;
  }

  public void setAgentTypeName(String agentTypeName) {
    this.agentTypeName = agentTypeName;
  }

  @Override
  public String toString() {
    // omitNullValues drops unset fields, so a task event with no agent fields set prints only
    // type, taskId and data.
    return MoreObjects.toStringHelper(getClass())
        .omitNullValues()
        .add("type", type)
        .add("agentTypeName", agentTypeName)
        .add("agentName", agentName)
        .add("agentId", agentId)
        .add("agentVersion", agentVersion)
        .add("objectType", objectType)
        .add("key", key)
        .add("teaReferenceNames", teaReferenceNames)
        .add("taskId", taskId)
        .add("data", data)
        .toString();
  }
}
