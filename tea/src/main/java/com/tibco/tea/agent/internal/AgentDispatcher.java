/*
 * Routes agent requests to targets registered per object type and operation. init sorts each
 * type's request dispatcher entries into lookup tables by URI template suffix and method: info,
 * config, children, status, delete and named references. It also picks two task targets from the
 * "agent" type. Each getter looks up the table for its type and invokes that target with either a
 * one-entry {"key": key} map or an empty map. init must run first: before it, every lookup fails
 * with IllegalArgumentException and the task methods meet a null target. No method but init writes
 * the tables.
 */
package com.tibco.tea.agent.internal;

import com.tibco.tea.agent.api.MethodType;
import com.tibco.tea.agent.messages.LibraryServiceMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;
import com.tibco.tea.agent.types.AgentObjectIdentifier;
import com.tibco.tea.agent.types.AgentObjectInfo;
import com.tibco.tea.agent.types.AgentObjectStatus;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AgentDispatcher {

    /**
     * Each of these tables maps an object type name to the single entry init chose for that
     * operation. When several entries qualify for the same type, the last one put replaces the
     * earlier ones.
     */
    private final Map<String, RequestDispatcherEntry> deleteOperationForType;
    private final Map<String, RequestDispatcherEntry> getChildrenForType;
    private final Map<String, RequestDispatcherEntry> getInfoForType;
    private final Map<String, RequestDispatcherEntry> getConfigForType;
    private final Map<String, RequestDispatcherEntry> getStatusForType;
    /**
     * Two-level table: object type, then the reference name captured by REFERENCE_PATTERN, then
     * its entry. A type appears here only if at least one of its templates matched, and
     * getReference uses that to tell an unknown type from an unknown reference.
     */
    private final Map<String, Map<String, RequestDispatcherEntry>> refsForType;
    /**
     * Set only from the "agent" type's templates that start with "/task/". It stays null if init
     * saw none, and createTask or getTask then throws NullPointerException.
     */
    private RequestTarget createTaskTarget;
    private RequestTarget getTaskTarget;
    /**
     * Shared read-only empty argument map passed to targets that take no key. A target that tries
     * to put into it gets UnsupportedOperationException.
     */
    private final static Map<String, Object> EMPTY_ARGS;

    /**
     * Applied to the template after the "/type" prefix is cut off. It accepts "/reference/NAME" or
     * "/{key:.*}/reference/NAME", with the braces, dot and star taken literally. Group 2 captures
     * everything after "reference/", slashes included, so "/{key:.*}/reference/owners" yields
     * "owners".
     */
    private final static Pattern REFERENCE_PATTERN = Pattern.compile("\\/(\\{key:\\.\\*\\}\\/)?reference\\/(.+)");

    static {
        Map<String, Object> emptyArgs = new HashMap<String, Object>();
        EMPTY_ARGS = Collections.unmodifiableMap(emptyArgs);
    }

    public AgentDispatcher() {
        deleteOperationForType = new HashMap<String, RequestDispatcherEntry>();
        getChildrenForType = new HashMap<String, RequestDispatcherEntry>();
        getInfoForType = new HashMap<String, RequestDispatcherEntry>();
        getConfigForType = new HashMap<String, RequestDispatcherEntry>();
        getStatusForType = new HashMap<String, RequestDispatcherEntry>();
        refsForType = new HashMap<String, Map<String, RequestDispatcherEntry>>();
    }

    /**
     * The argument maps object type names to that type's entries. The tables are never cleared
     * here, so a second call adds to them or overwrites them by type rather than starting over.
     */
    public void init(Map<String, List<RequestDispatcherEntry>> requestDispatcherEntriesMap) {

        // Declared for the whole call but set only in the "agent" branch. It lets the agent loop
        // stop early once both task targets and a config entry are known.
        boolean configSet = false;
        for (Map.Entry<String, List<RequestDispatcherEntry>> entry : requestDispatcherEntriesMap.entrySet()) {

            String objectType = entry.getKey();
            String basePath = "/" + objectType;
            // The "agent" type is handled on its own. Its templates are not checked against
            // "/agent"; only "/task/..." templates and a trailing "/config" are used, and every
            // other agent entry is ignored.
            if ("agent".equals(objectType)) {
                for (RequestDispatcherEntry requestDispatcherEntry : entry.getValue()) {
                    String uriTemplate = requestDispatcherEntry.getUriTemplate();
                    if (uriTemplate.startsWith("/task/")) {
                        // For a task template, an UPDATE becomes the create target and a READ the
                        // get target; any other method is ignored.
                        if (requestDispatcherEntry.getMethodType() == MethodType.UPDATE) {
                            createTaskTarget = requestDispatcherEntry.getRequestTarget();
                        } else if (requestDispatcherEntry.getMethodType() == MethodType.READ) {
                            getTaskTarget = requestDispatcherEntry.getRequestTarget();
                        }
                    } else if (uriTemplate.endsWith("/config")) {
                        getConfigForType.put(objectType, requestDispatcherEntry);
                        configSet = true;

                    }
                    // Once both task targets and a config entry are found, the rest of the agent
                    // list is skipped, so later agent entries cannot replace them.
                    if (createTaskTarget != null && getTaskTarget != null && configSet) {
                        break;
                    }
                }
            } else {
                for (RequestDispatcherEntry requestDispatcherEntry : entry.getValue()) {
                    String uriTemplate = requestDispatcherEntry.getUriTemplate();
                    // A template that does not begin with "/type" is dropped whatever its method.
                    if (!uriTemplate.startsWith(basePath)) {
                        continue;
                    }

                    // Example: type "server" with template "/server/{key:.*}/status" leaves
                    // "/{key:.*}/status" for the checks below.
                    uriTemplate = uriTemplate.substring(basePath.length());

                    // The checks run in this order and the first match wins: info, config,
                    // members, status, delete, reference. An empty rest (template "/server") or a
                    // READ ending in "{key:.*}" is info. A DELETE on "/server/{key:.*}" fails the
                    // READ test and reaches the delete branch. A suffix such as "/status" is
                    // classed by the suffix alone, whatever the method.
                    if (uriTemplate.isEmpty() || (uriTemplate.endsWith("{key:.*}")
                            && requestDispatcherEntry.getMethodType() == MethodType.READ)) {
                        getInfoForType.put(objectType, requestDispatcherEntry);
                    } else if (uriTemplate.endsWith("/config")) {
                        getConfigForType.put(objectType, requestDispatcherEntry);
                    } else if (uriTemplate.endsWith("/members")) {
                        getChildrenForType.put(objectType, requestDispatcherEntry);
                    } else if (uriTemplate.endsWith("/status")) {
                        getStatusForType.put(objectType, requestDispatcherEntry);
                    } else if (requestDispatcherEntry.getMethodType() == MethodType.DELETE) {
                        deleteOperationForType.put(objectType, requestDispatcherEntry);
                    } else {
                        // A remaining template that does not match REFERENCE_PATTERN is dropped
                        // without notice.
                        Matcher matcher = REFERENCE_PATTERN.matcher(uriTemplate);
                        if (matcher.matches()) {
                            String refName = matcher.group(2);
                            Map<String, RequestDispatcherEntry> refs =
                                    refsForType.get(objectType);
                            // The per-type reference table is created on the first reference seen
                            // for that type.
                            if (refs == null) {
                                refs = new HashMap<String, RequestDispatcherEntry>();
                                refsForType.put(objectType, refs);
                            }
                            refs.put(refName, requestDispatcherEntry);
                        }
                    }
                }
            }

        }

    }

    /**
     * A type with no registration throws IllegalArgumentException before any call, with a
     * localized message naming the type and "getInfo". The target gets a read-only one-entry map
     * {"key": key}, and key may be null. Any exception from the call or from the cast, checked or
     * not, comes back wrapped in a RuntimeException.
     */
    public AgentObjectInfo getInfo(String type, String key) {

        RequestDispatcherEntry requestDispatcherEntry = getInfoForType.get(type);
        if (requestDispatcherEntry == null) {
            throw new IllegalArgumentException(
                    MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.METHOD_NOT_REGISTERED_FOR_TYPE,
                            new Object[]{type, "getInfo"}));

        }

        try {

            return (AgentObjectInfo) requestDispatcherEntry.getRequestTarget().invoke(
                    Collections.singletonMap("key", (Object) key));

        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Same lookup and error handling as the keyed form, but passes EMPTY_ARGS for targets that
     * need no key.
     */
    public AgentObjectInfo getInfo(String type) {

        RequestDispatcherEntry requestDispatcherEntry = getInfoForType.get(type);
        if (requestDispatcherEntry == null) {
            throw new IllegalArgumentException(
                    MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.METHOD_NOT_REGISTERED_FOR_TYPE,
                            new Object[]{type, "getInfo"}));

        }

        try {

            return (AgentObjectInfo) requestDispatcherEntry.getRequestTarget().invoke(EMPTY_ARGS);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Returns the config target's result uncast. For "agent" the entry is the one the agent branch
     * of init recorded; lookup and exception wrapping match getInfo.
     */
    public Object getConfig(String type, String key) throws IllegalArgumentException {

        RequestDispatcherEntry requestDispatcherEntry = getConfigForType.get(type);
        if (requestDispatcherEntry == null) {
            throw new IllegalArgumentException(
                    MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.METHOD_NOT_REGISTERED_FOR_TYPE,
                            new Object[]{type, "getConfig"}));

        }

        try {

            return requestDispatcherEntry.getRequestTarget().invoke(Collections.singletonMap("key", (Object) key));

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Keyless config call with EMPTY_ARGS; errors are handled as in the keyed form.
     */
    public Object getConfig(String type) throws IllegalArgumentException {

        RequestDispatcherEntry requestDispatcherEntry = getConfigForType.get(type);
        if (requestDispatcherEntry == null) {
            throw new IllegalArgumentException(
                    MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.METHOD_NOT_REGISTERED_FOR_TYPE,
                            new Object[]{type, "getConfig"}));

        }

        try {

            return requestDispatcherEntry.getRequestTarget().invoke(EMPTY_ARGS);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The cast to AgentObjectStatus sits inside the try, so a result of another type comes back as
     * a wrapped ClassCastException.
     */
    public AgentObjectStatus getStatus(String type, String key) throws IllegalArgumentException {

        RequestDispatcherEntry requestDispatcherEntry = getStatusForType.get(type);
        if (requestDispatcherEntry == null) {
            throw new IllegalArgumentException(
                    MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.METHOD_NOT_REGISTERED_FOR_TYPE,
                            new Object[]{type, "getStatus"}));

        }

        try {

            return (AgentObjectStatus) requestDispatcherEntry.getRequestTarget().invoke(
                    Collections.singletonMap("key", (Object) key));

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Keyless status call with EMPTY_ARGS; lookup and error handling as in the keyed form.
     */
    public AgentObjectStatus getStatus(String type) throws IllegalArgumentException {

        RequestDispatcherEntry requestDispatcherEntry = getStatusForType.get(type);
        if (requestDispatcherEntry == null) {
            throw new IllegalArgumentException(
                    MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.METHOD_NOT_REGISTERED_FOR_TYPE,
                            new Object[]{type, "getStatus"}));

        }

        try {

            return (AgentObjectStatus) requestDispatcherEntry.getRequestTarget().invoke(EMPTY_ARGS);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A null result becomes an empty array; otherwise the collection is copied into a new array of
     * the same size. The cast to Collection is unchecked, so elements are not tested until
     * toArray. That runs outside the try, so an element of another type surfaces as an unwrapped
     * ArrayStoreException.
     */
    public AgentObjectIdentifier[] getChildren(String type, String key) throws IllegalArgumentException {

        RequestDispatcherEntry requestDispatcherEntry = getChildrenForType.get(type);
        if (requestDispatcherEntry == null) {
            throw new IllegalArgumentException(
                    MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.METHOD_NOT_REGISTERED_FOR_TYPE,
                            new Object[]{type, "getChildren"}));

        }
        Map<String, Object> args = Collections.singletonMap("key", (Object) key);

        Collection<AgentObjectIdentifier> members;
        try {

            members = (Collection<AgentObjectIdentifier>) requestDispatcherEntry.getRequestTarget().invoke(args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        if (members != null) {
            return members.toArray(new AgentObjectIdentifier[members.size()]);
        }

        return new AgentObjectIdentifier[0];
    }

    /**
     * Keyless form with EMPTY_ARGS, with the same null-to-empty-array and copying rules.
     */
    public AgentObjectIdentifier[] getChildren(String type) throws IllegalArgumentException {

        RequestDispatcherEntry requestDispatcherEntry = getChildrenForType.get(type);
        if (requestDispatcherEntry == null) {
            throw new IllegalArgumentException(
                    MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.METHOD_NOT_REGISTERED_FOR_TYPE,
                            new Object[]{type, "getChildren"}));

        }
        Collection<AgentObjectIdentifier> members;
        try {

            members = (Collection<AgentObjectIdentifier>) requestDispatcherEntry.getRequestTarget().invoke(EMPTY_ARGS);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        if (members != null) {
            return members.toArray(new AgentObjectIdentifier[members.size()]);
        }

        return new AgentObjectIdentifier[0];
    }

    /**
     * Hands the caller's map straight to the target recorded from the agent's UPDATE "/task/"
     * template. InvocationTargetException reaches the caller unchanged, so the target's own
     * failure stays visible; only IllegalAccessException is wrapped.
     */
    public Object createTask(Map<String, Object> arguments) throws InvocationTargetException {
        try {
            return createTaskTarget.invoke(arguments);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a fresh mutable map holding "taskId" and "key" for the agent's READ "/task/" target.
     * The precondition and exception handling are the same as in createTask.
     */
    public Object getTask(String key, String taskId) throws InvocationTargetException {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("taskId", taskId);
        arguments.put("key", key);
        try {
            return getTaskTarget.invoke(arguments);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The lookup has two steps. A type with no reference templates gives TYPE_NOT_FOUND even if it
     * has other operations; a known type lacking this name gives
     * REFERENCE_NOT_REGISTERED_FOR_TYPE. Unlike the other getters, runtime exceptions from the
     * target pass through unwrapped and only checked ones are wrapped.
     */
    public AgentObjectIdentifier[] getReference(String type, String key, String name) {

        Map<String, RequestDispatcherEntry> refsByName = refsForType.get(type);
        if (refsByName != null) {
            RequestDispatcherEntry requestDispatcherEntry = refsByName.get(name);
            if (requestDispatcherEntry == null) {
                throw new IllegalArgumentException(
                        MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.REFERENCE_NOT_REGISTERED_FOR_TYPE,
                                new Object[]{type, name}));

            }
            Map<String, Object> args = Collections.singletonMap("key", (Object) key);
            try {

                Collection<AgentObjectIdentifier> refs = (Collection<AgentObjectIdentifier>) requestDispatcherEntry.getRequestTarget().invoke(args);

                // toArray runs inside the try here, so an ArrayStoreException from a wrongly typed
                // element is rethrown as is.
                if (refs != null) {
                    return refs.toArray(new AgentObjectIdentifier[refs.size()]);
                }
            } catch (Exception e) {
                if (e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                }
                throw new RuntimeException(e);
            }
            return new AgentObjectIdentifier[0];
        }

        throw new IllegalArgumentException(
                MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.TYPE_NOT_FOUND,
                        new Object[]{type}));

    }

    /**
     * Keyless form with EMPTY_ARGS, with the same two-step lookup, exception handling and empty
     * array for a null result.
     */
    public AgentObjectIdentifier[] getReference(String type, String name) {

        Map<String, RequestDispatcherEntry> refsByName = refsForType.get(type);
        if (refsByName != null) {
            RequestDispatcherEntry requestDispatcherEntry = refsByName.get(name);
            if (requestDispatcherEntry == null) {
                throw new IllegalArgumentException(
                        MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.REFERENCE_NOT_REGISTERED_FOR_TYPE,
                                new Object[]{type, name}));

            }
            try {
                Collection<AgentObjectIdentifier> refs = (Collection<AgentObjectIdentifier>) requestDispatcherEntry.getRequestTarget().invoke(EMPTY_ARGS);
                if (refs != null) {
                    return refs.toArray(new AgentObjectIdentifier[refs.size()]);
                }
            } catch (Exception e) {
                if (e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                }
                throw new RuntimeException(e);
            }
            return new AgentObjectIdentifier[0];
        }

        throw new IllegalArgumentException(
                MessageConveyorFactory.getMessageConveyor().getMessage(LibraryServiceMessages.TYPE_NOT_FOUND,
                        new Object[]{type}));

    }

}
