/*
 * Runtime-visible class annotation that describes a named view by its query string; name and query
 * are required, and the description defaults to empty.
 */
package com.tibco.tea.agent.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TeaView {
    /**
     * @return name
     */
    String name();

    /**
     * @return query
     */
    String query();

    /**
     * @return desc
     */
    String desc() default "";
}
