package com.tibco.tea.agent.annotations;

import com.tibco.tea.agent.api.TeaConcept;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Class-level object type declaration kept at runtime for reflection. name, description and
 * concept have no default and must always be given. Several can share one class through
 * TeaObjectTypes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TeaObjectType {
    /**
     * @return the name
     */
    String name();
    /**
     * @return the description
     */
    String description();
    /**
     * @return the parent name
     */
    String parentObjectType() default "";
    /**
     * @return the concept of the object type
     */
    TeaConcept concept();
    /**
     * @return  developer notes
     */
    String developerNotes() default "";

    /**
     * @return Should instances of this TeaObjectType be shown in the UI?
     */
    boolean showInstancesInUI() default true;
    
    /**
     * @return Does the type have multiple owners?
     */
    boolean sharedOwnership() default false;
}
