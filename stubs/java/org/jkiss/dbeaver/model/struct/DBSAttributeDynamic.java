// Stand-in for the host platform's DBSAttributeDynamic: only the members this plug-in calls.
package org.jkiss.dbeaver.model.struct;

/**
 * An attribute built from a value at run time rather than read from the database's metadata.
 */
public interface DBSAttributeDynamic extends DBSAttributeBase {

    boolean isDynamicAttribute();
}
