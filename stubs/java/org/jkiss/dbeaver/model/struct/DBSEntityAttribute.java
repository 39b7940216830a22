// Stand-in for the host platform's DBSEntityAttribute: only the members this plug-in calls.
package org.jkiss.dbeaver.model.struct;

/**
 * An attribute (column) of an entity.
 */
public interface DBSEntityAttribute extends DBSAttributeBase, DBSObject {

    String getDefaultValue();

    @Override
    DBSEntity getParentObject();
}
