// Stand-in for the host platform's DefaultDataFormatter: only the members this plug-in calls.
package org.jkiss.dbeaver.model.impl.data.formatters;

import org.jkiss.dbeaver.model.data.DBDDataFormatter;

/**
 * Formats with toString and parses nothing: the text comes back as it is.
 */
public class DefaultDataFormatter implements DBDDataFormatter {

    public static final DefaultDataFormatter INSTANCE = new DefaultDataFormatter();

    @Override
    public String formatValue(Object value) {
        return value == null ? null : value.toString();
    }

    @Override
    public Object parseValue(String value, Class<?> typeHint) {
        return value;
    }
}
