package com.tibco.tea.agent.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Method marker kept at runtime. Only name is required; referenceType and objectType are optional.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TeaReference {
     /**
      * The name of the reference
      * @return value
      */
     public String name();
     /**
      * Annotating the object type that the reference <b>points to</b>
      * @return value
      */
     public String referenceType() default ""; 
     /**
      * Used to identify the objectType <b>that the reference belongs to</b>.
      * 
      * @return String value
      */
     public String objectType() default "";
}
