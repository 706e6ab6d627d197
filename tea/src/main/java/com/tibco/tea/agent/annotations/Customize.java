package com.tibco.tea.agent.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * UI customization of a type, operation, parameter or reference, as "name=value" pairs separated
 * by ';'. Inside Customizations, type names the object type the entry is for.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.PARAMETER})
public @interface Customize {
    /**
     * @return the customization string
     */
    String value();

    /**
     * @return the object type this customization applies to
     */
    String type() default "";
}
