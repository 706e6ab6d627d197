package com.tibco.tea.agent.internal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Adding this annotation to method in agent class makes the given method as default identifier method.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AgentIdentifier {
    /**
     * Name of the agent
     *
     * @return name
     */
    public String name() default "";
    /**
     * Description of the agent
     *
     * @return description
     */
    public String description() default "";
}
