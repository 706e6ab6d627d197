package com.tibco.tea.agent.api;

/**
 * This class represents the list of TEA object concepts.
 *
 */
public enum TeaConcept {

    /*
     * Represents the access point node.
     */
    ACCESS_POINT,

    /*
     * Represents the application level.
     */
    APPLICATION,

    /*
     * Represents the group node.
     */
    GROUP,

    /*
     * Represents a process node
     */
    PROCESS,

    /*
     * Represents a resource node
     */
    RESOURCE,

    /*
     * Represents the top level node.
     */
    TOP_LEVEL
}
