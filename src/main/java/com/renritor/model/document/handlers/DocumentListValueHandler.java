/*
 * Shared handler for array-kind document fields: it declares List as their value type and
 * implements DBDValueHandlerComposite, taking fetching, binding and filter operators from the
 * document base handler.
 */
package com.renritor.model.document.handlers;

import java.util.List;

import org.jkiss.dbeaver.model.data.DBDValueHandlerComposite;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class DocumentListValueHandler extends DocumentBaseValueHandler implements DBDValueHandlerComposite {

    public static final DocumentListValueHandler INSTANCE = new DocumentListValueHandler();

    @Override
    public Class<List> getValueObjectType(DBSTypedObject attribute) {
        return List.class;
    }

    @Override
    public Object getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        return null;
    }

}
