/*
 * Runtime-visible class annotation that holds an array of Customize annotations, so one type can
 * carry several.
 */
package com.tibco.tea.agent.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Customizations {
    Customize[] value();
}
