package com.tibco.tea.agent.internal;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tibco.tea.agent.api.BaseTeaObject;
import com.tibco.tea.agent.api.SingletonTeaObject;
import com.tibco.tea.agent.api.TeaObject;
import com.tibco.tea.agent.api.TeaObjectProvider;
import com.tibco.tea.agent.events.Event;
import com.tibco.tea.agent.events.NotificationService;
import com.tibco.tea.agent.messages.LibraryServiceMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;
import com.tibco.tea.agent.types.AgentObjectIdentifier;
import com.tibco.tea.transport.http.TeaCommunicationController;
import com.tibco.tea.transport.http.TeaRequestMessage;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.jetty.http.HttpMethod;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the {@link NotificationService} and is used internally by the Agent library to process and communicate
 * events.
 */
public class NotificationServiceImpl implements NotificationService {
    public static final int DEFAULT_EVENT_LIMIT = 1000;
    public static final long DEFAULT_INTERVAL_MS = 1000l;

    /**
     * The maximum number of events processed in a batch.
     */
    private static final String TEA_EVENTS_BATCH_SIZE = "tea.agent.events.batchSize";

    /**
     * The maximum time between processing events.
     */
    private static final String TEA_EVENTS_INTERVAL = "tea.agent.events.interval";

    private final Logger logger = LoggerFactory.getLogger(TeaCommunicationController.class);

    /**
     * The queue has no set capacity, so put does not wait in practice. Events stay here until a
     * batch is sent.
     */
    private final BlockingQueue<Event> events = new LinkedBlockingQueue<Event>();
    private TeaCommunicationController comm;
    private Timer timer;
    private int eventLimit = NotificationServiceImpl.DEFAULT_EVENT_LIMIT;
    private long notificationInterval = NotificationServiceImpl.DEFAULT_INTERVAL_MS;

    /**
     * The Tea Object Provider Cache is used to determine the TEA type from the Java Object.
     */
    private final Map<String, TeaObjectProvider<TeaObject>> teaObjectProviderCache;
    private final ObjectMapper mapper;

    /**
     * Constructor for Notification Service implementations.
     *
     * @param teaObjectProviderCache The Tea Object Provider Cache is used to determine the TEA type from the Java Object.
     * @param mapper                 Jackson Object mapper
     */
    public NotificationServiceImpl(Map<String, TeaObjectProvider<TeaObject>> teaObjectProviderCache, ObjectMapper mapper) {
        this.teaObjectProviderCache = teaObjectProviderCache;
        this.mapper = mapper;
    }

    /**
     * Sets up the communication controller used to send the Events to the server.
     *
     * @param comm Communication Controller instance
     */
    public void setCommunicationController(TeaCommunicationController comm) {
        this.comm = comm;
    }

    @Override
    public void notify(Event event) {
        // Events are dropped, not queued, while no communication controller is set.
        if (comm == null || event == null) {
            return;
        }

        // An interval of 0 sends each event immediately. Only setNotificationInterval(0) can give
        // 0, since the system property counts only when positive.
        if (getNotificationInterval() == 0) {
            notifyNow(event);
        } else {
            try {
                events.put(event);
                // Reaching the batch size flushes on the caller's thread instead of waiting for
                // the timer.
                if (events.size() >= getEventLimit()) {
                    processEvents();
                }
            } catch (InterruptedException e) {
                logger.info(MessageConveyorFactory.getMessageConveyor()
                        .getMessage(LibraryServiceMessages.INTERRUPTION_WHEN_REGISTRATION_NOTIFICATION), e);
            }
        }
    }

    @Override
    public void notify(AgentObjectIdentifier aoi, Event.EventType type, Object data) {
        notify(aoi, type, null, data);
    }

    @Override
    public void notify(AgentObjectIdentifier aoi, Event.EventType type, Set<String> teaReferenceNames,
                       Object data) {
        // The event type name comes from the identifier and must be present.
        if (aoi.getType() == null) {
            throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor()
                    .getMessage(LibraryServiceMessages.COULD_NOT_RECOGNIZE_TYPE_FOR, aoi.getKey()));
        }

        Event event = new Event(aoi.getKey(), aoi.getType(), type, teaReferenceNames, data);
        notify(event);
    }

    @Override
    public void notify(BaseTeaObject obj, Event.EventType type, Object data) {
        notify(obj, type, null, data);
    }

    @Override
    public void notify(BaseTeaObject obj, Event.EventType type, Set<String> teaReferenceNames,
                       Object data) {
        String typeName = getType(obj);
        if (typeName == null) {
            throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor()
                    .getMessage(LibraryServiceMessages.COULD_NOT_RECOGNIZE_TYPE_FOR,
                    obj.getClass().getName()));
        }

        // Objects that are not TeaObjects, such as singletons, produce events with a null key.
        String key = obj instanceof TeaObject ? ((TeaObject) obj).getKey() : null;
        Event event = new Event(key, typeName, type, teaReferenceNames, data);
        notify(event);
    }

    /**
     * Singletons name their own type. Other objects are looked up by fully qualified class name,
     * and null is returned when neither applies.
     */
    private String getType(BaseTeaObject member) {
        if (member instanceof SingletonTeaObject) {
            return ((SingletonTeaObject) member).getTypeName();
        }

        String objectName = member.getClass().getName();
        TeaObjectProvider<TeaObject> teaObjectProvider = teaObjectProviderCache.get(objectName);
        if (teaObjectProvider != null) {
            return teaObjectProvider.getTypeName();
        }
        return null;
    }

    @Override
    public void notifyNow(Event event) {
        if (comm == null || event == null) {
            return;
        }

        List<Event> events = Arrays.asList(event);
        sendEvents(events);
    }

    /**
     * Starts the notification service thread.
     */
    public void start() {
        // Only the first call schedules work. The interval is read once here, so later changes do
        // not alter the running period; an interval of 0 needs no timer, since notify then sends
        // each event at once. The timer thread is a daemon and does not keep the JVM alive.
        if (timer == null && getNotificationInterval() > 0) {
            timer = new Timer("TEA Agent Notification Service", true);
            TimerTask notificationTask = new TimerTask() {

                @Override
                public void run() {
                    processEvents();
                }
            };

            timer.schedule(notificationTask, getNotificationInterval(), getNotificationInterval());
        }
    }

    /**
     * Attempts to shutdown the notification service internal periodic notification thread.
     */
    public void stop() {
        // Cancelling leaves queued events in the queue, and start can schedule a new timer later.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    protected void processEvents() {
        // Without a live connection, events stay queued for a later run.
        if (comm == null || !comm.hasConnection() || events.isEmpty()) {
            return;
        }

        List<Event> toSent = new ArrayList<Event>();
        // drainTo takes everything queued at this moment, so one send can exceed the batch size.
        events.drainTo(toSent);
        sendEvents(toSent);
    }

    /**
     * Returns the number of events that will trigger a send to the server.
     *
     * @return the number of events that will trigger a send to the server
     */
    public int getEventLimit() {
        // A positive system property overrides the field. Zero, negative or unparsable values fall
        // back to it.
        Integer size = Integer.getInteger(TEA_EVENTS_BATCH_SIZE);
        if (size != null && size > 0) {
            return size;
        }

        return eventLimit;
    }

    /**
     * Sets the number of events that will trigger a send to the server.
     *
     * @param eventLimit the number of events that will trigger a send to the server
     */
    public void setEventLimit(int eventLimit) {
        this.eventLimit = eventLimit;
    }

    /**
     * Returns the interval (in milliseconds) configured for sending events to the server. Value will be from the system
     * property {@value #TEA_EVENTS_INTERVAL}, if specified, or the internal variable.
     * <em>Note:</em> if interval is 0 the events are processed as soon as they are notified.
     *
     * @return the interval (in milliseconds) configured for sending events to the server
     */
    public long getNotificationInterval() {
        // As with the batch size, only a positive property value overrides the field.
        Long interval = Long.getLong(TEA_EVENTS_INTERVAL);
        if (interval != null && interval > 0) {
            return interval;
        }

        return notificationInterval;
    }

    /**
     * Sets the interval (in milliseconds) for sending events to the server.
     *
     * @param notificationInterval the interval (in milliseconds) for sending events to the server
     */
    public void setNotificationInterval(long notificationInterval) {
        this.notificationInterval = notificationInterval;
    }

    private void sendEvents(List<Event> toSent) {
        if (comm == null) {
            return;
        }

        // Empty lists are never sent.
        if (toSent.size() > 0) {
            if (logger.isTraceEnabled()) {
                logger.trace(MessageConveyorFactory.getMessageConveyor()
                        .getMessage(LibraryServiceMessages.SENDING_EVENTS_TO_SERVER), toSent.size());
            }

            // Events go to the server as a JSON PUT on "/events".
            TeaRequestMessage msg = new TeaRequestMessage();
            msg.setHeaders(new TeaRequestMessage.TeaRequestHeaders());
            msg.getHeaders().setUri(URI.create("/events"));
            msg.getHeaders().setContentType("application/json");
            msg.getHeaders().setMethodType(HttpMethod.PUT.asString());

            comm.sendEventNotifications(msg, toSent, true);
        }
    }
}
