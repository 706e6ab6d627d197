package com.tibco.tea.agent.api;

/**
 *
 * This Interface would represent the Paradigm of an object which needs to pretend "provide" objects by a programmatic way
 * These would be either coming from the parents (i.e the configuration) or maybe coming from somewhere else;
 */
public interface TeaObjectProvider<T extends TeaObject> {

  /**
   * Returns the object whose getKey() equals the given key, as TeaObject's contract requires.
   */
  T getInstance(String key);

  String getTypeName();

  String getTypeDescription();

  TeaConcept getConcept();
}
