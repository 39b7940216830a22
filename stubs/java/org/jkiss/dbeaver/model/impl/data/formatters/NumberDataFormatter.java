// Stand-in for the host platform's number formatter (made by DataFormatterProfile for "number"): only the members this plug-in calls.
package org.jkiss.dbeaver.model.impl.data.formatters;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

import org.jkiss.dbeaver.model.data.DBDDataFormatter;

/**
 * Numbers in the locale's form, with grouping and up to 10 fraction digits (1234567.5 gives
 * "1,234,567.5" in English).
 */
public class NumberDataFormatter implements DBDDataFormatter {

    private final NumberFormat numberFormat;

    public NumberDataFormatter(Locale locale) {
        this.numberFormat = NumberFormat.getNumberInstance(locale);
        this.numberFormat.setGroupingUsed(true);
        this.numberFormat.setMaximumFractionDigits(10);
    }

    @Override
    public synchronized String formatValue(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return numberFormat.format(value);
        }
        return value.toString();
    }

    /**
     * The whole text must be a number.
     */
    @Override
    public synchronized Object parseValue(String value, Class<?> typeHint) throws ParseException {
        ParsePosition position = new ParsePosition(0);
        Number number = numberFormat.parse(value, position);
        if (number == null || position.getIndex() != value.length()) {
            throw new ParseException("Not a number: " + value, position.getErrorIndex() < 0 ? position.getIndex() : position.getErrorIndex());
        }
        if (typeHint == BigDecimal.class) {
            return new BigDecimal(number.toString());
        }
        return number;
    }
}
