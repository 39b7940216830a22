/*
 * Converts document field values to Java strings through one shared, stateless instance: the
 * declared value class is always String, null stays null, and any other object is turned into text
 * with its toString.
 */
package com.renritor.model.document.handlers;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class DocumentStringValueHandler extends DocumentBaseValueHandler {

    public static final DocumentStringValueHandler INSTANCE = new DocumentStringValueHandler();

    @Override
    public Class<String> getValueObjectType(DBSTypedObject attribute) {
        return String.class;
    }

    /**
     * Null stays null. Any other object becomes its string form.
     */
    @Override
    public String getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        if (object == null) {
            return null;
        }
        // A nested map or list comes back as its toString text, and the copy and validateValue
        // flags play no part in the result.
        return object.toString();
    }
}
