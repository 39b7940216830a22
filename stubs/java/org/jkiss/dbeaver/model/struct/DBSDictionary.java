// Stand-in for the host platform's DBSDictionary: only the members this plug-in calls.
package org.jkiss.dbeaver.model.struct;

import java.util.List;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.data.DBDLabelValuePair;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * An entity that can turn key values into readable labels.
 */
public interface DBSDictionary {

    /**
     * Columns that describe a row (its label), in order; empty when the dictionary has none.
     */
    List<? extends DBSEntityAttribute> getDescriptionColumns(DBRProgressMonitor monitor) throws DBException;

    /**
     * Label and key of each row whose key columns hold one of the given keys. A pair's value is the
     * key: the bare value for a one-column key, an Object[] for a composite one.
     *
     * @param keyColumns         the key columns, in key order
     * @param keyValues          the keys to look up, each with one value per key column
     * @param descriptionColumns the columns that make the label, or null for the dictionary's own
     * @param sortByValue        sort the pairs by key instead of by label
     * @param sortAsc            sort ascending
     * @param formatValues       give labels as display text
     */
    List<DBDLabelValuePair> getDictionaryValues(
        DBRProgressMonitor monitor,
        List<? extends DBSEntityAttribute> keyColumns,
        List<Object[]> keyValues,
        @Nullable String descriptionColumns,
        boolean sortByValue,
        boolean sortAsc,
        boolean formatValues) throws DBException;
}
