/*
 * Supplies a shared handler whose new-value factory returns an empty DBMapValue bound to the
 * session's data source, leaving all other value handling to DBeaver's DefaultValueHandler.
 */
package com.renritor.model.document.data;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.data.DefaultValueHandler;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class DBMapValueHandler extends DefaultValueHandler {

    public static final DBMapValueHandler INSTANCE = new DBMapValueHandler();

    @Override
    public Object createNewValueObject(DBCSession session, DBSTypedObject type) throws DBCException {
        return new DBMapValue<>(session.getDataSource(), null);
    }
}
