/*
 * Builds a solution description whose members are all held as AgentObjectIdentifier values. The
 * with-methods set a field and return this, so calls can be chained.
 */
package com.tibco.tea.agent.api;

import com.tibco.tea.agent.internal.TeaAgentUtil;
import com.tibco.tea.agent.types.AgentObjectIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class TeaSolutionReference {


  private final Collection<AgentObjectIdentifier> teaObjects = new ArrayList<>();

  private String key;

  private String description;

  /**
   * The no-argument constructor leaves key and description null until they are set.
   */
  public TeaSolutionReference() {
    // NOP
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public TeaSolutionReference withKey(String key) {
    setKey(key);
    return this;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public TeaSolutionReference withDescription(String description) {
    setDescription(description);
    return this;
  }

  /**
   * Members that are already AgentObjectIdentifier values are added as they are; the others are
   * converted by TeaAgentUtil using the provider cache and dropped when the conversion yields
   * null. A null collection adds nothing, and each call appends to the earlier members rather than
   * replacing them.
   */
  public TeaSolutionReference withMembers(Collection<BaseTeaObject> baseTeaObjects, Map<String, TeaObjectProvider<TeaObject>> teaObjectProviderCache) {
    if (baseTeaObjects != null) {
      for (BaseTeaObject baseTeaObject : baseTeaObjects) {
        if (baseTeaObject instanceof AgentObjectIdentifier) {
          teaObjects.add((AgentObjectIdentifier) baseTeaObject);
        } else {
          AgentObjectIdentifier aoi = TeaAgentUtil.convertToAgentObjectIdentifier(baseTeaObject, teaObjectProviderCache);
          if (aoi != null) {
            teaObjects.add(aoi);
          }
        }
      }
    }
    return this;
  }

  public Collection<AgentObjectIdentifier> getMembers() {
    return teaObjects;
  }

}
