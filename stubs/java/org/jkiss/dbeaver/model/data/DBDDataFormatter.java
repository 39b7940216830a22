// Stand-in for the host platform's DBDDataFormatter: only the members this plug-in calls.
package org.jkiss.dbeaver.model.data;

import java.text.ParseException;

/**
 * Formats values of one kind to text and parses them back.
 */
public interface DBDDataFormatter {

    String formatValue(Object value);

    Object parseValue(String value, Class<?> typeHint) throws ParseException;
}
