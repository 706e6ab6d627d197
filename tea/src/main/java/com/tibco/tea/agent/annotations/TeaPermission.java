package com.tibco.tea.agent.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Class-level permission declaration; READ and FULL_CONTROL supply the predefined names "read" and
 * "full_control".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TeaPermission {
    /**
     * @return name
     */
    String name();

    /**
     * @return desc
     */
    String desc();

    /**
     * The predefined permission "read".
     */
    public static final String READ = "read";

    /**
     * The predefined permission "full_control".
     */
    public static final String FULL_CONTROL = "full_control";
}
