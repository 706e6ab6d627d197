package com.tibco.tea.agent.annotations;

import com.tibco.tea.agent.internal.types.AgentParamUsage;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Only name is required. Annotation members cannot default to null, so AGENT_DEFAULT_VALUE and
 * ALIAS_DEFAULT_VALUE act as markers that nothing was given. NULL_DEFAULT_VALUE is the separate
 * marker for an explicit null. usage falls back to LEGACY.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface TeaParam {
    /**
     * @return name
     */
    String name();

    /**
     * @return value
     */
    String defaultValue() default AGENT_DEFAULT_VALUE;

    /**
     * @return description
     */
    String description() default "";

    /**
     * @return  developer notes
     */
    String developerNotes() default "";
    
    /**
     * @return alias
     */
    String alias() default ALIAS_DEFAULT_VALUE;

    /**
     * @return usage
     */
    AgentParamUsage usage() default AgentParamUsage.LEGACY;

    /**
     * The default value for {@link #defaultValue()} annotation.
     */
    public static final String AGENT_DEFAULT_VALUE = "AGENT_DEFAULT_VALUE";
    
    /**
     * The default value for {@link #alias()} annotation.
     */
    public static final String ALIAS_DEFAULT_VALUE = "ALIAS_DEFAULT_VALUE";

    /**
     * Lets the user specifically set a parameter to null when invoking an operation
     */
    public static final String NULL_DEFAULT_VALUE = "NULL_DEFAULT_VALUE";
    
}
