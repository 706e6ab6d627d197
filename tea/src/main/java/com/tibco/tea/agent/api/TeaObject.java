package com.tibco.tea.agent.api;

/**
 * Base interface for all types of TEA objects
 */
public interface TeaObject extends BaseTeaObject {

  /**
   * @return key of this object that would be used to be retrieved through the {@link TeaObjectProvider}
   * corresponding to the particular concept this object implements. In other words the concept being on {@link TeaObjectProvider#getConcept()}
   * of the associated provider for a given object would have the object's {@link TeaObject#getKey()} being equal to the key of that object
   */
  String getKey();
}
