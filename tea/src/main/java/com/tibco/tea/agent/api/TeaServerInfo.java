/*
 * Immutable holder for a server URL that is fixed at construction.
 */
package com.tibco.tea.agent.api;

public class TeaServerInfo {

  private final String serverUrl;

  public String getServerUrl() {
    return serverUrl;
  }

  public TeaServerInfo(String url) { this.serverUrl = url; }

}
