/*
 * Runtime-visible class annotation that groups several TeaObjectType declarations into one array
 * on a single type.
 */
package com.tibco.tea.agent.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TeaObjectTypes {
    /**
     * @return the object types
     */
    TeaObjectType[] value();
}
