package com.tibco.tea.agent.api;

/**
 * Utility to wrap a thread local to track various context info
 *
 */
public class AgentThreadContext {

    
    /**
     * initialValue gives each thread a fresh empty AgentContext on its first get. get returns null
     * only after setAgentContext(null).
     */
    private static final ThreadLocal<AgentContext> agentThreadLocal = new ThreadLocal<AgentContext>(){
        @Override
        protected AgentContext initialValue(){
            return new AgentContext();
        }
    };
    
    /**
     * Return the current context info for this thread.
     * @return the context of the current thread
     */
    public static AgentContext getAgentContext(){
        return agentThreadLocal.get();
    }
    
    /**
     * Removes the context info from the thread local. 
     */
    public static void unset(){
        // After remove, the next get builds a new empty context. Call it when a pooled thread
        // finishes so one request's user does not carry into the next.
        agentThreadLocal.remove();
    }
    
    /**
     * Set the context info into the thread local.
     * This allows the thread to track context for the current request
     * @param agentContext the context to set
     */
    public static void setAgentContext(AgentContext agentContext){
        agentThreadLocal.set(agentContext);
    }
}
