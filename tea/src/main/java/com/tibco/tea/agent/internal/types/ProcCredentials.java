/*
 * Carries numeric ids and matching user and group names as a Jackson-mapped, serializable bean.
 * Setters store values as given, so nothing ties a name to its id or checks that both are present.
 * Null fields are left out of the JSON output, so a sender can fill in only what it knows.
 */
package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProcCredentials implements Serializable
{
    private static final long serialVersionUID = 7429546516873423692L;

    /**
     * Boxed Long rather than long, so an unknown id stays null and is omitted instead of appearing
     * as 0.
     */
    @JsonProperty("uid")
    protected Long uid;

    @JsonProperty("gid")
    protected Long gid;

    @JsonProperty("euid")
    protected Long euid;

    @JsonProperty("egid")
    protected Long egid;

    @JsonProperty("user")
    protected String user;

    @JsonProperty("group")
    protected String group;

    public Long getUid()
    {
        return uid;
    }

    public void setUid(Long value)
    {
        this.uid = value;
    }

    public Long getGid()
    {
        return gid;
    }

    public void setGid(Long value)
    {
        this.gid = value;
    }

    public Long getEuid()
    {
        return euid;
    }

    public void setEuid(Long value)
    {
        this.euid = value;
    }

    public Long getEgid()
    {
        return egid;
    }

    public void setEgid(Long value)
    {
        this.egid = value;
    }

    public String getUser()
    {
        return user;
    }

    public void setUser(String value)
    {
        this.user = value;
    }

    public String getGroup()
    {
        return group;
    }

    public void setGroup(String value)
    {
        this.group = value;
    }
}
