package com.tibco.tea.agent.api;

/**
 * A Singleton TEA object that has a concept of a name and a description.
 * The "typeName" is a string constant for a specific class implementation
 * of a singleton TEA object, so that one can check with certainty what kind
 * of TEA Object it is dealing with.
 *
 */
public interface SingletonTeaObject extends BaseTeaObject {

   /**
    * 
    * @return String The TeaObject name
    */
   public String getTypeName();
   
   /**
    * 
    * @return String The object description
    */
   public String getTypeDescription();
   
   /**
    * 
    * @return {@link TeaConcept} concept of the object
    */
   public TeaConcept getConcept();

}
