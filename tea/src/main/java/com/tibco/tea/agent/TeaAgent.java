/*
 * Deprecated agent that passes its constructor arguments and init call straight to
 * InternalTeaAgent and adds nothing else.
 */
package com.tibco.tea.agent;

import com.tibco.tea.agent.server.InternalTeaAgent;

@Deprecated
public class TeaAgent extends InternalTeaAgent {

    public TeaAgent(String name, String version, String agentInfo) {
        super(name, version, agentInfo);
    }

    @Override
    public void init() {
        super.init();
    }
}
