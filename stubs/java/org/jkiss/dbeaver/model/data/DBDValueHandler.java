// Stand-in for the host platform's DBDValueHandler: only the members this plug-in calls.
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCLogicalOperator;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * Reads, converts, shows and binds the values of one kind.
 */
public interface DBDValueHandler {

    Class<?> getValueObjectType(DBSTypedObject attribute);

    String getValueContentType(DBSTypedObject attribute);

    Object fetchValueObject(DBCSession session, DBCResultSet resultSet, DBSTypedObject type, int index) throws DBCException;

    void bindValueObject(DBCSession session, DBCStatement statement, DBSTypedObject type, int index, Object value) throws DBCException;

    Object getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException;

    Object createNewValueObject(DBCSession session, DBSTypedObject type) throws DBCException;

    String getValueDisplayString(DBSTypedObject column, Object value, DBDDisplayFormat format);

    DBCLogicalOperator[] getSupportedOperators(DBSTypedObject attribute);
}
