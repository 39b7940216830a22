// Stand-in for the host platform's DBVUtils: only the members this plug-in calls.
package org.jkiss.dbeaver.model.virtual;

import java.util.List;
import java.util.StringJoiner;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDictionary;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;

/**
 * Helpers over the host's virtual model (settings the user adds to database objects).
 */
public final class DBVUtils {

    private DBVUtils() {
    }

    /**
     * The description columns of the dictionary a key column belongs to, as quoted identifiers
     * joined with ", "; null when the column's entity is no dictionary or has no description
     * columns.
     */
    public static String getDictionaryDescriptionColumns(DBRProgressMonitor monitor, DBSEntityAttribute keyColumn) throws DBException {
        DBSEntity entity = keyColumn.getParentObject();
        if (!(entity instanceof DBSDictionary dictionary)) {
            return null;
        }
        List<? extends DBSEntityAttribute> columns = dictionary.getDescriptionColumns(monitor);
        if (columns == null || columns.isEmpty()) {
            return null;
        }
        StringJoiner joiner = new StringJoiner(", ");
        for (DBSEntityAttribute column : columns) {
            joiner.add(DBUtils.getQuotedIdentifier(column));
        }
        return joiner.toString();
    }
}
