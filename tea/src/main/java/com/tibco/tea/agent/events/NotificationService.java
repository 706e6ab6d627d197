package com.tibco.tea.agent.events;

import com.tibco.tea.agent.api.BaseTeaObject;
import com.tibco.tea.agent.types.AgentObjectIdentifier;

import java.util.Set;

/**
 * The notification service provides a means for sending out events based
 * on object state and task results.
 *
 */
public interface NotificationService {

  /**
   * Sends out an event for the provided agent object identifier
   * @param instanceIdentifier identifies the agent object instance
   * @param eventType of the event
   * @param data associated with the event
   */
  void notify(AgentObjectIdentifier instanceIdentifier, Event.EventType eventType, Object data);


  /**
   * Sends out an event for the provided agent object identifier
   * @param instanceIdentifier identifies the agent object instance
   * @param eventType of the event
   * @param data associated with the event
   */
  void notify(AgentObjectIdentifier instanceIdentifier, Event.EventType eventType, Set<String> teaReferenceNames, Object data);

  /**
   * Sends out an event for the provided TeaObject.
   * @param teaObject identifies the agent object instance
   * @param eventType of the event
   * @param data associated with the event
   */
  void notify(BaseTeaObject teaObject, Event.EventType eventType, Object data);

  /**
   * Sends out an event for the provided TeaObject.
   * @param teaObject identifies the agent object instance
   * @param eventType of the event
   * @param data associated with the event
   */
  void notify(BaseTeaObject teaObject, Event.EventType eventType, Set<String> teaReferenceNames, Object data);

  /**
   *
   * @param event to be sent out
   */
  void notify(Event event);

  /**
   *
   * @param event to be sent out
   */
  void notifyNow(Event event);
}
