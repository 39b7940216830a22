// Stand-in for the host platform's Include: only the members this plug-in calls.
package org.jkiss.dbeaver.model.qm.meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of connection or project info that is written when the info is nested in another
 * meta object.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Include {
}
