/*
 * Exposes, within this package, what a BaseTeaAgent keeps behind protected access: the
 * dispatcher-entry map and the name, version and agent info stored in its extender details.
 * TeaAgentServer uses these when it wraps a TeaAgent.
 */
package com.tibco.tea.agent.server;

import com.tibco.tea.agent.internal.BaseTeaAgent;
import com.tibco.tea.agent.internal.RequestDispatcherEntry;
import com.tibco.tea.agent.internal.types.AgentExtenderDetails;

import java.util.List;
import java.util.Map;

@Deprecated
public class InternalTeaAgent extends BaseTeaAgent {

    public InternalTeaAgent(String name, String version, String agentInfo) {
        super(name, version, agentInfo);
    }

    @Override
    protected AgentExtenderDetails getExtenderDetails() {
        return super.getExtenderDetails();
    }

    Map<String, List<RequestDispatcherEntry>> getRequestDispatcherEntries() {
        // Returns the inherited map itself rather than a copy.
        return this.requestDispatcherEntriesMap;
    }

    String getName() {
        return this.getExtenderDetails().getName();
    }

    String getVersion() {
        return this.getExtenderDetails().getVersion();
    }

    String getAgentInfo() {
        return this.getExtenderDetails().getAgentInfo();
    }

}
