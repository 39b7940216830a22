/*
 * Handles numeric document values. Display goes through a lazily created number formatter taken
 * from the format settings' profile, except in native and edit formats, which use plain number
 * text. The formatter is cached in one field that a refresh clears and the next use rebuilds.
 * Every method touching it is synchronized on the handler. Parsing non-numeric input also goes
 * through that formatter.
 */
package com.renritor.model.document.handlers;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.DBValueFormatting;
import org.jkiss.dbeaver.model.data.DBDDataFormatter;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.data.DBDValueHandlerConfigurable;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.data.formatters.DefaultDataFormatter;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class DocumentNumberValueHandler extends DocumentBaseValueHandler implements DBDValueHandlerConfigurable {

    private static final Log log = Log.getLog(DocumentNumberValueHandler.class);

    private final DBDFormatSettings formatSettings;
    private final boolean useScientificNotation;
    /**
     * Null until first use or after a refresh; it is read and written only under the handler's
     * monitor.
     */
    private DBDDataFormatter formatter;

    public DocumentNumberValueHandler(@NotNull DBSTypedObject type, @NotNull DBDFormatSettings formatSettings) {
        this.formatSettings = formatSettings;
        // The scientific-notation choice is read once here, so later changes to the settings do
        // not affect this instance.
        this.useScientificNotation = formatSettings.isUseScientificNumericFormat();
    }

    @Override
    public synchronized void refreshValueHandlerConfiguration(@Nullable DBSTypedObject type) {
        // Clearing the cache makes the next getFormatter call rebuild it from the current profile.
        formatter = null;
    }

    @Override
    public synchronized String getValueDisplayString(@NotNull DBSTypedObject column, Object value, @NotNull DBDDisplayFormat format) {
        if (DBUtils.isNullValue(value)) {
            return DBValueFormatting.getDefaultValueDisplayString(null, format);
        }

        // Native and edit text bypass the profile formatter. Non-number values, for example a
        // string stored in a numeric field, are printed with toString.
        if (format == DBDDisplayFormat.NATIVE || format == DBDDisplayFormat.EDIT) {
            if (value instanceof Number) {
                return DBValueFormatting.convertNumberToNativeString((Number) value, useScientificNotation);
            } else {
                return value.toString();
            }
        } else {
            return getFormatter(column).formatValue(value);
        }
    }

    @NotNull
    public synchronized DBDDataFormatter getFormatter(@NotNull DBSTypedObject column) {
        if (formatter == null) {
            try {
                // The formatter is built for the first column passed in; later calls reuse it for
                // every column until a refresh.
                formatter = formatSettings.getDataFormatterProfile().createFormatter("number", column);
            } catch (Exception e) {
                log.error("Can't create formatter for number value handler", e);
                // On any failure the error is logged and the default formatter is used, so
                // getFormatter still returns a formatter.
                formatter = DefaultDataFormatter.INSTANCE;
            }
        }
        return formatter;
    }

    @Override
    public Class<? extends Number> getValueObjectType(@NotNull DBSTypedObject attribute) {
        return getNumberType(attribute);
    }

    @Override
    public Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        if (object == null) {
            return null;
        }
        if (object instanceof Number) {
            // Numbers pass through unchanged and keep their own type; for example, a Long stays a
            // Long even though getNumberType reports Double.
            return object;
        }
        // Anything else, such as the string "42", is parsed from its text with the cached
        // formatter, and validateValue is passed through.
        return DBValueFormatting.convertStringToNumber(object.toString(), Number.class, getFormatter(type), validateValue);
    }

    public Class<? extends Number> getNumberType(@NotNull DBSTypedObject type) {
        // Every attribute reports Double, whatever its declared type.
        return Double.class;
    }

}
