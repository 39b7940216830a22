// Stand-in for the host platform's DBDAttributeBinding: only the members this plug-in calls.
package org.jkiss.dbeaver.model.data;

import java.util.List;

import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSEntityReferrer;

/**
 * A column of a shown result set. Its ordinal position indexes the row value arrays; it may be
 * bound to an entity attribute, whose referrers (keys, foreign keys) it then shows.
 */
public abstract class DBDAttributeBinding implements DBSAttributeBase {

    public abstract String getDescription();

    /**
     * The entity attribute this column reads, or null when it reads none.
     */
    public abstract DBSEntityAttribute getEntityAttribute();

    /**
     * Keys and associations that contain the entity attribute; null or empty when there are none.
     */
    public abstract List<DBSEntityReferrer> getReferrers();

    public abstract DBDValueHandler getValueHandler();
}
