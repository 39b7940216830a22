// Stand-in for the host platform's date/time formatter (made by DataFormatterProfile for "timestamp"): only the members this plug-in calls.
package org.jkiss.dbeaver.model.impl.data.formatters;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jkiss.dbeaver.model.data.DBDDataFormatter;

/**
 * Dates through one SimpleDateFormat pattern.
 */
public class DateTimeDataFormatter implements DBDDataFormatter {

    private final SimpleDateFormat dateFormat;

    public DateTimeDataFormatter(String pattern, Locale locale) {
        this.dateFormat = new SimpleDateFormat(pattern, locale);
        this.dateFormat.setLenient(false);
    }

    @Override
    public synchronized String formatValue(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            return dateFormat.format((Date) value);
        }
        return value.toString();
    }

    @Override
    public synchronized Object parseValue(String value, Class<?> typeHint) throws ParseException {
        return dateFormat.parse(value);
    }
}
