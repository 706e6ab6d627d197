/*
 * Filters events against a subscription table guarded by one lock. The table maps object type to
 * object key to subscribed event types, and the key "___ALL___" stands for every key of that type.
 * replaceSubscriptions swaps in a whole new table, and getSubscribedEvents reads it; both hold the
 * same lock, so a filter pass never overlaps a swap.
 */
package com.tibco.tea.agent.internal;

import com.tibco.tea.agent.events.Event;
import com.tibco.tea.agent.events.Event.EventType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class AgentSubscriptionDetails {

    /**
     * Sentinel key in a type's table that matches any object key; a real key with this exact value
     * is treated the same way.
     */
    private final static String ALL = "___ALL___";

    private Map<String, Map<String, List<EventType>>> subscriptions;

    /**
     * A non-fair lock shared by both public methods.
     */
    private final ReentrantLock lock = new ReentrantLock(false);

    public AgentSubscriptionDetails() {
        this.subscriptions = new HashMap<String, Map<String, List<EventType>>>();
    }

    public void replaceSubscriptions(Map<String, Map<String, List<EventType>>> newSubscriptions) {
        try {
            lock.lock();

            // The old table is cleared before the swap, so a map passed in by an earlier call is
            // emptied. The new map is kept by reference, not copied.
            subscriptions.clear();
            subscriptions = newSubscriptions;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns a new list of the matching events in their input order. An event whose type has no
     * table, or an empty one, is skipped. Otherwise its own key's list is tried first and the ALL
     * list only if that fails. Example: with the table {"k1": [], "___ALL___": [ANY]}, an event
     * for key "k1" fails on the empty list but passes through ALL.
     */
    public List<Event> getSubscribedEvents(List<Event> events) {
        try {
            lock.lock();
            final List<Event> subscribedEvents = new ArrayList<Event>();

            Iterator<Event> iterator = events.iterator();
            Map<String, List<EventType>> subscribedEventTypesForObjectType;
            List<EventType> subscribedEventsForObjectKey;
            List<EventType> subscribedEventsForAllObjectKeys;
            while (iterator.hasNext()) {
                Event event = iterator.next();
                subscribedEventTypesForObjectType = subscriptions.get(event.getObjectType());
                if (subscribedEventTypesForObjectType == null || subscribedEventTypesForObjectType.isEmpty()) {
                    continue;
                }
                subscribedEventsForObjectKey = subscribedEventTypesForObjectType.get(event.getKey());

                if (isSubscribedEventType(event.getType(), subscribedEventsForObjectKey)) {
                    subscribedEvents.add(event);
                } else {
                    subscribedEventsForAllObjectKeys = subscribedEventTypesForObjectType.get(ALL);
                    if (isSubscribedEventType(event.getType(), subscribedEventsForAllObjectKeys)) {
                        subscribedEvents.add(event);
                    }
                }
            }
            return subscribedEvents;
        } finally {
            lock.unlock();
        }


    }

    // Matches both enum entries and their names, since the lists may hold either.
    private boolean isSubscribedEventType(Event.EventType eventType, List<EventType> subscribedEventTypes) {
        // A null or empty list never matches. A list containing ANY, as the enum or its name,
        // matches every event type.
        return !(subscribedEventTypes == null || subscribedEventTypes.isEmpty())
                && (subscribedEventTypes.contains(EventType.ANY) || subscribedEventTypes.contains(EventType.ANY.name())
                || subscribedEventTypes.contains(eventType) || subscribedEventTypes.contains(eventType.name()));
    }
}
