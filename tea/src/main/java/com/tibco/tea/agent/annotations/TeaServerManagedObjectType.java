package com.tibco.tea.agent.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TeaServerManagedObjectType {
    /**
     * @return the name
     */
    String name();
    /**
     * @return the description
     */
    String description();
    
    /**
     * @return indicates the deletion policy.
     */
    DELETION_POLICY deletionPolicy();
    
    /**
     * The policies for deleting instances of a managed object type.
     */
    enum DELETION_POLICY {
        /**
         * Using classes refer to these constant names, so renaming one breaks them.
         */
        CACSADE, NOT_ALLOWED_WITH_CHILDREN, CONFIG
    }
    
    /**
     * @return the edit operation customization for this type.
     */
    Customize editOperationCustomization() default @Customize("");
    
    /**
     * @return the delete operation customization for this type
     */
    Customize deleteOperationCustomization() default @Customize("");
}
