/*
 * Immutable solution description that Jackson builds from the JSON properties key, description,
 * config and ui, with a plain getter for each.
 */
package com.tibco.tea.agent.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class TeaSolutionDefinition {

  private final String key;

  private final String description;

  private final Object config;

  private final String ui;

  /**
   * Jackson passes null for any of the four properties missing from the JSON, and nothing here
   * checks them.
   */
  @JsonCreator
  public TeaSolutionDefinition(@JsonProperty("key") String key, @JsonProperty("description") String description, @JsonProperty("config") Object config, @JsonProperty("ui") String ui) {
    this.key = key;
    this.description = description;
    this.config = config;
    this.ui = ui;
  }

  public String getKey() {
    return key;
  }

  public String getDescription() {
    return description;
  }

  public Object getConfig() {
    return config;
  }

  public String getUi() {
    return ui;
  }

}
