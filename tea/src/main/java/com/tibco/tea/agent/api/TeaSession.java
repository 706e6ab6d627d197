/*
 * Immutable session identifier that Jackson reads and writes as the JSON property sessionId.
 */
package com.tibco.tea.agent.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;

public class TeaSession {
  @JsonProperty("sessionId")
  private final String id;

  @JsonCreator
  public TeaSession(@JsonProperty("sessionId") String id) {
      this.id =id ;
  }

  @JsonGetter("sessionId")
  public String id() {
    return this.id;
  }
}
