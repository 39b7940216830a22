/*
 * Abstract base for whole-document values. It declares DBDDocument as the value type with a JSON
 * content type, and fixes the fetch path so that each raw column value passes through
 * getValueFromObject, the conversion step subclasses may override.
 */
package com.renritor.model.document.handlers;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.data.DBDDocument;
import org.jkiss.dbeaver.model.data.DBDValueHandlerComposite;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public abstract class DocumentValueHandler extends DocumentBaseValueHandler implements DBDValueHandlerComposite {

    @Override
    public Class<DBDDocument> getValueObjectType(DBSTypedObject attribute) {
        return DBDDocument.class;
    }

    @Override
    public String getValueContentType(DBSTypedObject attribute) {
        // Reported as the content type for every attribute this handler serves, whatever its
        // declared type.
        return "text/json";
    }

    @Override
    public Object getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        return null;
    }

    @Override
    public final Object fetchValueObject(@NotNull DBCSession session, @NotNull DBCResultSet resultSet, @NotNull DBSTypedObject type, int index) throws DBCException {
        // DOCUMENT-kind types are read by index in the base class; the raw value then goes to
        // getValueFromObject with copying and validation off.
        Object columnValue = super.fetchValueObject(session, resultSet, type, index);
        return getValueFromObject(session, type, columnValue, false, false);
    }

}
