/*
 * Runtime-visible annotation allowed on both classes and methods; it holds a string array that
 * must always be given.
 */
package com.tibco.tea.agent.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface TeaRequires {
    /**
     * @return the required values
     */
    String[] value();
}
