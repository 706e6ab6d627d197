/*
 * Runtime-visible method annotation that carries an object type name, which is the empty string
 * when not given.
 */
package com.tibco.tea.agent.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TeaGetInfo {
    /**
     * @return the object type
     */
    String objectType() default "";
}
