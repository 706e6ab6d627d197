/*
 * Contract for an object that supplies developer notes as a string.
 */
package com.tibco.tea.agent.api;

public interface WithDocumentation {
  String getDeveloperNotes();

}
