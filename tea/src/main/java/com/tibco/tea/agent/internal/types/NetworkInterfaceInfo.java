/*
 * Bundles one interface's configuration and statistics into a single JSON object under the keys
 * NetInterfaceConfig and NetInterfaceStat. The accessors only store and return the two parts.
 */
package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class NetworkInterfaceInfo
    implements Serializable
{


    private final static long serialVersionUID =  -5175648532275883765L;
    /**
     * The JSON keys are capitalized unlike the fields, so input must use these exact forms. The
     * required flag is not checked here, and a null part is omitted on output.
     */
    @JsonProperty(value = "NetInterfaceConfig", required = true)
    protected NetInterfaceConfig netInterfaceConfig;
    @JsonProperty(value = "NetInterfaceStat", required = true)
    protected NetInterfaceStat netInterfaceStat;

    public NetInterfaceConfig getNetInterfaceConfig(){
        return this.netInterfaceConfig;
    }

    public void setNetInterfaceConfig(NetInterfaceConfig value){
        this.netInterfaceConfig = value;
    }

    public NetInterfaceStat getNetInterfaceStat(){
        return this.netInterfaceStat;
    }

    public void setNetInterfaceStat(NetInterfaceStat value){
        this.netInterfaceStat = value;
    }


}
