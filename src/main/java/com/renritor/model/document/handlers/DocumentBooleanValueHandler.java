/*
 * Shared handler that presents document values as Boolean, passing null through and converting any
 * other object with CommonUtils.toBoolean.
 */
package com.renritor.model.document.handlers;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;
import org.jkiss.utils.CommonUtils;

public class DocumentBooleanValueHandler extends DocumentBaseValueHandler {

    public static final DocumentBooleanValueHandler INSTANCE = new DocumentBooleanValueHandler();

    @Override
    public Class<Boolean> getValueObjectType(DBSTypedObject attribute) {
        return Boolean.class;
    }

    @Override
    public Boolean getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        // Null stays null rather than becoming false, so a missing field stays distinct from a
        // false one.
        if (object == null) {
            return null;
        }
        return CommonUtils.toBoolean(object);
    }
}
