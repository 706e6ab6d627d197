/*
 * Mutable bundle of member objects under a fixed key and description, with an optional config
 * object and customization string set after construction. Members accumulate in an ArrayList in
 * insertion order, and duplicates are kept. getMembers returns that live list, so changes made
 * through it alter the solution.
 */
package com.tibco.tea.agent.api;

import java.util.ArrayList;
import java.util.Collection;

public class TeaSolution {


  private final Collection<BaseTeaObject> teaObjects = new ArrayList<>();

  private final String key;

  private final String description;

  private Object config;

  private String customization;

  public TeaSolution(String key, String description) {
    this.key = key;
    this.description = description;
  }

  public String getKey() {
    return key;
  }

  public String getDescription() {
    return description;
  }

  public void addMember(BaseTeaObject baseTeaObject) {
    teaObjects.add(baseTeaObject);
  }

  /**
   * A null array is ignored, but null elements inside a non-null array are still added.
   */
  public void addMembers(BaseTeaObject... baseTeaObjects) {
    if (baseTeaObjects != null) {
      for (BaseTeaObject baseTeaObject : baseTeaObjects) {
        teaObjects.add(baseTeaObject);
      }
    }
  }

  public void setCustomization(String customization) {
    this.customization = customization;
  }

  public String getCustomization() {
    return customization;
  }

  public void setConfig(Object config) {
    this.config = config;
  }

  public Object getConfig() {
    return config;
  }

  public Collection<BaseTeaObject> getMembers() {
    return teaObjects;
  }

}
