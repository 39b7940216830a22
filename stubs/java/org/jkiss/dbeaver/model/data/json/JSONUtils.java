// Stand-in for the host platform's JSONUtils: only the members this plug-in calls.
package org.jkiss.dbeaver.model.data.json;

import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public final class JSONUtils {

    private static final Gson GSON = new Gson();

    private JSONUtils() {
    }

    /**
     * The value as text, or null when absent. Whole numbers are written without a fraction, so a
     * port read by Gson as 5433.0 gives "5433".
     */
    public static String getString(Map<String, Object> map, String name) {
        Object value = map.get(name);
        if (value == null) {
            return null;
        }
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            if (number == Math.rint(number) && !Double.isInfinite(number) && Math.abs(number) < 1e15) {
                return Long.toString((long) number);
            }
        }
        return value.toString();
    }

    public static boolean getBoolean(Map<String, Object> map, String name) {
        Object value = map.get(name);
        if (value instanceof Boolean b) {
            return b;
        }
        return value != null && Boolean.parseBoolean(value.toString());
    }

    /**
     * The nested object, or an empty map when absent or not an object.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getObject(Map<String, Object> map, String name) {
        Object value = map.get(name);
        if (value instanceof Map<?, ?> nested) {
            return (Map<String, Object>) nested;
        }
        return Collections.emptyMap();
    }

    public static <T> T deserializeObject(Map<String, Object> map, Class<T> type) {
        return GSON.fromJson(GSON.toJsonTree(map), type);
    }

    public static void field(JsonWriter json, String name, boolean value) throws IOException {
        json.name(name);
        json.value(value);
    }

    /**
     * ISO 8601 in UTC with milliseconds, for example 2024-05-01T10:15:30.000Z.
     */
    public static String formatISODate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
