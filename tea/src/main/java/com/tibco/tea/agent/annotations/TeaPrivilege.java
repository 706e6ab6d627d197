package com.tibco.tea.agent.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Lists permission names for one object type; objectType falls back to "all". READ and
 * FULL_CONTROL hold the same strings as TeaPermission's constants.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TeaPrivilege {
    /**
     * @return the object type
     */
    String objectType() default "all";
    /**
     * @return the permissions that are a part of this privilege
     */
    String[] permissions();
    /**
     * The predefined (complete) permissions "read".
     */
    public static final String READ = "read";
    /**
     * The predefined (complete) permissions "full_control".
     */
    public static final String FULL_CONTROL = "full_control";
}
