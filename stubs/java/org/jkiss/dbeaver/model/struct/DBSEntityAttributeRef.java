// Stand-in for the host platform's DBSEntityAttributeRef: only the members this plug-in calls.
package org.jkiss.dbeaver.model.struct;

/**
 * One column of a constraint or key.
 */
public interface DBSEntityAttributeRef {

    DBSEntityAttribute getAttribute();
}
