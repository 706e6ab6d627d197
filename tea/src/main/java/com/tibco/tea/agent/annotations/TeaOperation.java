package com.tibco.tea.agent.annotations;

import com.tibco.tea.agent.api.MethodType;
import com.tibco.tea.agent.internal.types.ClientType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Method-level marker read at runtime. Only description is required. methodType falls back to
 * UPDATE. An empty hideFromClients array hides the operation from no client. internal is
 * deprecated but still compiles.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TeaOperation {
    /**
     * @return name
     */
    String name() default "";

    /**
     * @return method type, default is update
     */
    MethodType methodType() default MethodType.UPDATE;

    /**
     * @return description
     */
    String description();

    /**
     * @return the objectType that the operation pertains to
     */
    String objectType() default "";

    /** @return List of clients that do not expose this operation */
    ClientType[] hideFromClients() default {};

    /**
     * @return  developer notes
     */
    String developerNotes() default "";

    /**
     * @return  whether the operation is internal
     */
    @Deprecated
    boolean internal() default false;
}
