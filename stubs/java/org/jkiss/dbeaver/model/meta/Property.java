// Stand-in for the host platform's Property: only the members this plug-in calls.
package org.jkiss.dbeaver.model.meta;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter as a property the host shows in its property views.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Property {

    boolean viewable() default false;

    boolean editable() default false;

    boolean required() default false;

    boolean hidden() default false;

    int order() default Integer.MAX_VALUE;

    /**
     * Class that turns an edited value into the stored one.
     */
    Class<?> valueTransformer() default Object.class;
}
