// Stand-in for the host platform's DBSEntityConstraint: only the members this plug-in calls.
package org.jkiss.dbeaver.model.struct;

/**
 * A constraint of an entity (a key, a foreign key).
 */
public interface DBSEntityConstraint extends DBSObject {
}
