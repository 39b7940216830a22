// Stand-in for the host platform's DateTimeCustomValueHandler: only the members this plug-in calls.
package org.jkiss.dbeaver.model.impl.data;

import java.text.ParseException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Date;

import org.jkiss.dbeaver.model.DBValueFormatting;
import org.jkiss.dbeaver.model.data.DBDDataFormatter;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.data.formatters.DefaultDataFormatter;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * Date and time values as java.util.Date, shown and parsed through the format settings' formatter
 * for getFormatterId. Subclasses supply fetching and binding.
 */
public abstract class DateTimeCustomValueHandler extends BaseValueHandler {

    private final DBDFormatSettings formatSettings;

    protected DateTimeCustomValueHandler(DBDFormatSettings formatSettings) {
        this.formatSettings = formatSettings;
    }

    @Override
    public Class<Date> getValueObjectType(DBSTypedObject attribute) {
        return Date.class;
    }

    /**
     * Null stays null; a Date is kept (copied when asked); an Instant, LocalDateTime or LocalDate
     * becomes a Date (local dates in the system time zone); a Number is epoch milliseconds; text
     * is parsed by the formatter, else as ISO text. Anything else fails.
     */
    @Override
    public Object getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        if (object == null) {
            return null;
        } else if (object instanceof Date date) {
            return copy ? (Date) date.clone() : date;
        } else if (object instanceof Instant instant) {
            return Date.from(instant);
        } else if (object instanceof LocalDateTime dateTime) {
            return Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
        } else if (object instanceof LocalDate localDate) {
            return Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
        } else if (object instanceof Number number) {
            return new Date(number.longValue());
        } else if (object instanceof String text) {
            return parseDate(type, text);
        }
        throw new DBCException("Unsupported datetime value type: " + object.getClass().getName());
    }

    private Date parseDate(DBSTypedObject type, String text) throws DBCException {
        if (text.trim().isEmpty()) {
            return null;
        }
        try {
            Object parsed = getFormatter(type).parseValue(text.trim(), Date.class);
            if (parsed instanceof Date date) {
                return date;
            }
        } catch (ParseException e) {
            // Not in the formatter's form; try ISO text below
        }
        try {
            return Date.from(Instant.parse(text.trim()));
        } catch (DateTimeParseException e) {
            throw new DBCException("Can't parse date/time value '" + text + "'", e);
        }
    }

    @Override
    public String getValueDisplayString(DBSTypedObject column, Object value, DBDDisplayFormat format) {
        if (value == null) {
            return DBValueFormatting.getDefaultValueDisplayString(null, format);
        }
        return getFormatter(column).formatValue(value);
    }

    /**
     * Id of the formatter in the format settings' profile.
     */
    protected String getFormatterId(DBSTypedObject column) {
        return "timestamp";
    }

    private DBDDataFormatter getFormatter(DBSTypedObject column) {
        try {
            return formatSettings.getDataFormatterProfile().createFormatter(getFormatterId(column), column);
        } catch (Exception e) {
            return DefaultDataFormatter.INSTANCE;
        }
    }
}
