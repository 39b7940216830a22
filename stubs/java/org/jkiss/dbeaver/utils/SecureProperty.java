// Stand-in for the host platform's marker of secure properties, read by PropertySerializationUtils.
package org.jkiss.dbeaver.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that is kept in the secret store instead of the plain configuration file.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SecureProperty {
}
