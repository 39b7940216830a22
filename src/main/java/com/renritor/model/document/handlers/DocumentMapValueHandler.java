/*
 * Handles struct-kind document fields as DBMapValue objects. Fetched column values are normalized
 * into a DBMapValue, new values start from an empty insertion-ordered map, and display uses the
 * map's JSON form. fetchValueObject is final, so subclasses cannot change the fetch-then-convert
 * order.
 */
package com.renritor.model.document.handlers;

import com.renritor.model.document.data.DBMapValue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.DBValueFormatting;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueHandlerComposite;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class DocumentMapValueHandler extends DocumentBaseValueHandler implements DBDValueHandlerComposite {

    public static final DocumentMapValueHandler INSTANCE = new DocumentMapValueHandler();

    @Override
    public Class<Map> getValueObjectType(DBSTypedObject attribute) {
        return Map.class;
    }

    @Override
    public String getValueDisplayString(@NotNull DBSTypedObject column, Object value, @NotNull DBDDisplayFormat format) {
        // Null and null-like values render as the format's default null text instead of JSON.
        if (DBUtils.isNullValue(value)) {
            return DBValueFormatting.getDefaultValueDisplayString(null, format);
        }
        if (value instanceof DBMapValue) {
            return ((DBMapValue) value).toJson();
        }
        // Plain maps or other objects that reach display fall back to their toString output.
        return String.valueOf(value);
    }

    @Override
    public Object getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        if (object == null) {
            // Null becomes a DBMapValue with no backing map rather than null.
            return new DBMapValue<>(session.getDataSource(), null, null);
        } else if (object instanceof DBMapValue) {
            // An existing DBMapValue is returned as is, whatever the copy flag.
            return object;
        } else if (object instanceof Map) {
            // Any other Map is wrapped in a new DBMapValue bound to the session's data source.
            return new DBMapValue<>(session.getDataSource(), null, (Map) object);
        }
        throw new DBCException("Unsupported struct type: " + object.getClass().getName());
    }

    @Override
    public final Object fetchValueObject(@NotNull DBCSession session, @NotNull DBCResultSet resultSet, @NotNull DBSTypedObject type, int index) throws DBCException {
        // The base fetch reads by name or by index. The result then goes through
        // getValueFromObject without copying or validation, so an unsupported raw type fails the
        // fetch with a DBCException.
        Object columnValue = super.fetchValueObject(session, resultSet, type, index);
        return getValueFromObject(session, type, columnValue, false, false);
    }

    @Override
    public Object createNewValueObject(@NotNull DBCSession session, @NotNull DBSTypedObject type) {
        // LinkedHashMap keeps keys in insertion order, so fields added to a new value keep the
        // order they were added.
        return new DBMapValue<>(session.getDataSource(), null, new LinkedHashMap<>());
    }
}
