// Stand-in for the host platform's DBValueFormatting: only the members this plug-in calls.
package org.jkiss.dbeaver.model;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;

import org.jkiss.dbeaver.model.data.DBDBinaryFormatter;
import org.jkiss.dbeaver.model.data.DBDDataFormatter;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.exec.DBCException;

public class DBValueFormatting {

    /**
     * Text shown for a null value in the grid.
     */
    public static final String NULL_DISPLAY_TEXT = "[NULL]";

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Upper-case hex pairs without separators.
     */
    private static final DBDBinaryFormatter HEX_FORMATTER = (bytes, offset, length) -> {
        StringBuilder text = new StringBuilder(length * 2);
        for (int i = offset; i < offset + length; i++) {
            text.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0F]).append(HEX_DIGITS[bytes[i] & 0x0F]);
        }
        return text.toString();
    };

    /**
     * Null is "[NULL]" in UI format and "" in EDIT and NATIVE; other values use toString.
     */
    public static String getDefaultValueDisplayString(Object value, DBDDisplayFormat format) {
        if (value == null) {
            return format == DBDDisplayFormat.UI ? NULL_DISPLAY_TEXT : "";
        }
        return value.toString();
    }

    /**
     * The number's own text. Without scientific notation, floating and decimal values are written
     * out in plain digits (1.0E20 becomes 100000000000000000000).
     */
    public static String convertNumberToNativeString(Number value, boolean useScientificNotation) {
        if (useScientificNotation) {
            return value.toString();
        }
        if (value instanceof BigDecimal decimal) {
            return decimal.toPlainString();
        }
        if (value instanceof Double || value instanceof Float) {
            double d = value.doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                return value.toString();
            }
            String text = value.toString();
            if (text.indexOf('E') < 0) {
                return text;
            }
            return new BigDecimal(text).toPlainString();
        }
        return value.toString();
    }

    /**
     * Parses plain number text first (integers as Long, unless the hint asks otherwise), then
     * through the formatter. Empty text gives null. Text that is no number fails when validation
     * is on and gives null otherwise.
     */
    public static Number convertStringToNumber(String text, Class<? extends Number> hintType, DBDDataFormatter formatter, boolean validateValue) throws DBCException {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String trimmed = text.trim();
        Number number = parsePlainNumber(trimmed);
        if (number == null && formatter != null) {
            try {
                Object parsed = formatter.parseValue(trimmed, hintType);
                if (parsed instanceof Number parsedNumber) {
                    number = parsedNumber;
                }
            } catch (ParseException e) {
                // Not in the formatter's form either
            }
        }
        if (number == null) {
            if (validateValue) {
                throw new DBCException("Bad numeric value '" + text + "'");
            }
            return null;
        }
        return convertNumberToType(number, hintType);
    }

    private static Number parsePlainNumber(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            // Not an integer that fits in a long
        }
        try {
            BigDecimal decimal = new BigDecimal(text);
            if (decimal.scale() <= 0 && text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
                return decimal.toBigIntegerExact();
            }
            return Double.parseDouble(text);
        } catch (NumberFormatException | ArithmeticException e) {
            return null;
        }
    }

    private static Number convertNumberToType(Number number, Class<? extends Number> type) {
        if (type == null || type == Number.class || type.isInstance(number)) {
            return number;
        } else if (type == Long.class) {
            return number.longValue();
        } else if (type == Integer.class) {
            return number.intValue();
        } else if (type == Short.class) {
            return number.shortValue();
        } else if (type == Byte.class) {
            return number.byteValue();
        } else if (type == Double.class) {
            return number.doubleValue();
        } else if (type == Float.class) {
            return number.floatValue();
        } else if (type == BigDecimal.class) {
            return new BigDecimal(number.toString());
        } else if (type == BigInteger.class) {
            return new BigDecimal(number.toString()).toBigInteger();
        }
        return number;
    }

    /**
     * Binary values are shown as hex.
     */
    public static DBDBinaryFormatter getBinaryPresentation(DBPDataSource dataSource) {
        return HEX_FORMATTER;
    }

    public static String getDefaultBinaryFileEncoding(DBPDataSource dataSource) {
        return StandardCharsets.UTF_8.name();
    }
}
