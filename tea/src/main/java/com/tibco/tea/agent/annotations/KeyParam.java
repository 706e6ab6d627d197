/*
 * Runtime-visible annotation for method parameters that carries a name string, which is "key" when
 * not given.
 */
package com.tibco.tea.agent.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface KeyParam {
    /**
     * @return name
     */
    String value() default "key";
}
