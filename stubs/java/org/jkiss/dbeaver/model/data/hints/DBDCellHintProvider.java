// Stand-in for the host platform's DBDCellHintProvider: only the members this plug-in calls.
package org.jkiss.dbeaver.model.data.hints;

import java.util.Collection;
import java.util.EnumSet;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.data.DBDResultSetModel;
import org.jkiss.dbeaver.model.data.DBDValueRow;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Gives hints for result set cells. The viewer calls cacheRequiredData for the shown rows first,
 * then getCellHints per cell and getAttributeHintSize per column.
 */
public interface DBDCellHintProvider {

    /**
     * Hints of one cell, or null when it has none.
     *
     * @param options bit flags of the viewer
     */
    DBDValueHint[] getCellHints(
        DBDResultSetModel model,
        DBDAttributeBinding attribute,
        DBDValueRow row,
        Object value,
        EnumSet<DBDValueHint.HintType> types,
        int options);

    /**
     * Room (in characters) the column's hints need; 0 for none.
     */
    int getAttributeHintSize(DBDValueHintContext context, DBDAttributeBinding attribute);

    void cacheRequiredData(
        DBRProgressMonitor monitor,
        DBDValueHintContext context,
        Collection<DBDAttributeBinding> attributes,
        Collection<? extends DBDValueRow> rows,
        boolean cleanupCache) throws DBException;
}
