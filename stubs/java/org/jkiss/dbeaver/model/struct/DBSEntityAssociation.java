// Stand-in for the host platform's DBSEntityAssociation: only the members this plug-in calls.
package org.jkiss.dbeaver.model.struct;

/**
 * A link from an entity to another one (the associated entity), through a constraint of that
 * entity (the referenced constraint, for example its primary key).
 */
public interface DBSEntityAssociation extends DBSEntityConstraint {

    DBSEntityConstraint getReferencedConstraint();

    DBSEntity getAssociatedEntity();
}
