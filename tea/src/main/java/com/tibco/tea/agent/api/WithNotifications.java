package com.tibco.tea.agent.api;

import com.tibco.tea.agent.events.NotificationService;

/**
 * Indicates whether the service is interested in events
 */
public interface WithNotifications {
  /**
   * A setter, so the service can be supplied after the object is constructed.
   */
  void setNotificationService(NotificationService notificationService);
}
