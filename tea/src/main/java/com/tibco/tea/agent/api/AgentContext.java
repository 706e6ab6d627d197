package com.tibco.tea.agent.api;

/**
 * Plain mutable holder with no synchronization; AgentThreadContext keeps one per thread.
 */
public class AgentContext {

    
    /**
     * The user who is sending this info
     */
    private String userName;
    
    /**
     * Stays null until setSamlToken is called, and the getter then returns null.
     */
    private String samlToken;

    /**
     * Defaults to null, which means no user is defined 
     */
    public void setUserName(String userName){
        this.userName = userName;
    }
    
    public String getUserName(){
        return userName;
    }
    
    /**
     * Sets the SAML token.
     * 
     * @param samlToken (maybe null)
     */
    public void setSamlToken(String samlToken){
        this.samlToken = samlToken;
    }
    
    /**
     * @return the SAML Token (maybe null)
     */
    public String getSamlToken(){
        return samlToken;
    }
}
