package com.tibco.tea.agent.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Only name and privileges must be given; desc falls back to an empty string.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TeaRole {
    /**
     * @return name
     */
    String name();
    /**
     * @return desc
     */
    String desc() default "";
    /**
     * @return the privileges belonging to this role
     */
    TeaPrivilege[] privileges();
}
