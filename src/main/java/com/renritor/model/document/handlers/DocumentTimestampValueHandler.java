/*
 * Handles date and time document fields on top of DBeaver's custom date-time handler, using the
 * "timestamp" formatter. It reads values by column position only and refuses to bind them. In
 * native format, Date objects are shown as ISO text from JSONUtils.
 */
package com.renritor.model.document.handlers;

import java.util.Date;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.data.json.JSONUtils;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCFeatureNotSupportedException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.impl.data.DateTimeCustomValueHandler;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class DocumentTimestampValueHandler extends DateTimeCustomValueHandler {

    public DocumentTimestampValueHandler(DBDFormatSettings formatSettings) {
        super(formatSettings);
    }

    @Override
    public String getValueDisplayString(@NotNull DBSTypedObject column, Object value, @NotNull DBDDisplayFormat format) {
        // Only Date values in native format take the ISO path; other values and formats use the
        // inherited formatting.
        if (format == DBDDisplayFormat.NATIVE && value instanceof Date) {
            return JSONUtils.formatISODate((Date) value);
        } else {
            return super.getValueDisplayString(column, value, format);
        }
    }

    @Override
    public Object fetchValueObject(@NotNull DBCSession session, @NotNull DBCResultSet resultSet, @NotNull DBSTypedObject type, int index) throws DBCException {
        // Reads by index, unlike the document base handlers, which look plain attributes up by
        // name; the raw value is returned without conversion.
        return resultSet.getAttributeValue(index);
    }

    @Override
    public final void bindValueObject(@NotNull DBCSession session, @NotNull DBCStatement statement, @NotNull DBSTypedObject columnMetaData, int index, Object value) throws DBCException {
        // Declared final, so subclasses cannot turn binding on.
        throw new DBCFeatureNotSupportedException();
    }

    @Override
    protected String getFormatterId(DBSTypedObject column) {
        return "timestamp";
    }

}
