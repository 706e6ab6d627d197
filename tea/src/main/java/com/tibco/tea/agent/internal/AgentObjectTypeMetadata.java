/*
 * Mutable holder of settings for one object type. It keeps four request targets (info, config,
 * children, status), each null until set, and a set of type names marked special. The fields are
 * package-private, so code in the same package can read or replace them without the accessors. The
 * special set ignores duplicates and only grows.
 */
package com.tibco.tea.agent.internal;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AgentObjectTypeMetadata {

    RequestTarget info;
    RequestTarget config;
    RequestTarget children;
    RequestTarget status;
    final Set<String> specialTypes;

    public AgentObjectTypeMetadata() {
        specialTypes = new HashSet<String>();
    }

    public RequestTarget getInfo() {
        return info;
    }

    public void setInfo(RequestTarget info) {
        this.info = info;
    }

    public RequestTarget getConfig() {
        return config;
    }

    public void setConfig(RequestTarget config) {
        this.config = config;
    }

    public RequestTarget getChildren() {
        return children;
    }

    public void setChildren(RequestTarget children) {
        this.children = children;
    }

    public RequestTarget getStatus() {
        return status;
    }

    public void setStatus(RequestTarget status) {
        this.status = status;
    }

    public void addSpecialType(String typeName) {
        specialTypes.add(typeName);
    }

    public boolean containsSpecialType(String typeName) {
        return specialTypes.contains(typeName);
    }

    /**
     * Adds every name in the list; duplicates of names already present change nothing.
     */
    public void addSpecialType(List<String> specialTypes) {
        this.specialTypes.addAll(specialTypes);
    }
}
