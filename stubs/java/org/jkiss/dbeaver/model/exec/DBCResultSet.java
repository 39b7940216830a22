// Stand-in for the host platform's DBCResultSet: only the members this plug-in calls.
package org.jkiss.dbeaver.model.exec;

/**
 * Cursor over rows. Values are read from the current row by column index or name.
 */
public interface DBCResultSet {

    Object getAttributeValue(int index) throws DBCException;

    Object getAttributeValue(String name) throws DBCException;

    boolean nextRow() throws DBCException;

    boolean moveTo(int position) throws DBCException;

    DBCResultSetMetaData getMeta() throws DBCException;

    String getResultSetName() throws DBCException;

    Object getFeature(String name);

    void close();
}
