/*
 * Serializable description of a machine and its operating system: machine name, IP address, OS
 * name, version, architecture and processor count. JSON uses lowercase keys. The values are set
 * once through the six-argument constructor and read back through getters. The no-argument
 * constructor leaves all fields null or 0 for Jackson to fill.
 */
package com.tibco.tea.agent.internal;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class MachineConfig implements Serializable {

    /**
     * A fixed UID keeps Java-serialized instances readable across builds as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 3163730994402870903L;
    
    /**
     * The machine name.
     */
    @JsonProperty("machinename")
    private String machineName;
    /**
     * Serialized under "machineipaddress"; it is stored as a plain string with no format check.
     */
    @JsonProperty("machineipaddress")
    private String machineIpAddress;
    @JsonProperty("osname")
    private String osName;
    /**
     * The OS version.
     */
    @JsonProperty("osversion")
    private String osVersion;
    /**
     * The OS architecture.
     */
    @JsonProperty("arch")
    private String osArch;
    /**
     * The number of processors.
     */
    @JsonProperty("processors")
    private int processors;


    /**
     * Currently Jackson does not support default serializing for
     * a class w/o default constructor....
     */
    public MachineConfig()
    {
    }
    
    /**
     * The OS values come first and the machine name and IP last, unlike the field order. Five of
     * the six arguments are strings, so swapping them still compiles.
     */
    public MachineConfig(String osName, String osVersion, String osArch, int processors,String machineName, String machineIpAddress)
    {
        this.osName = osName;
        this.osVersion = osVersion;
        this.osArch = osArch;
        // Taken as passed, with no lower bound; 0 is also what the no-argument constructor leaves.
        this.processors = processors;
        this.machineName = machineName;
        this.machineIpAddress = machineIpAddress;
    }

    public String getOsName()
    {
        return osName;
    }

    public String getOsVersion()
    {
        return osVersion;
    }

    public String getOsArch()
    {
        return osArch;
    }

    public int getProcessors()
    {
        return processors;
    }

    public String getMachineName()
    {
        return machineName;
    }

    public String getMachineIpAddress()
    {
        return machineIpAddress;
    }

}
