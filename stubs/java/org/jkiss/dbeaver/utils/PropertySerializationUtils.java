// Stand-in for the host platform's PropertySerializationUtils: only the members this plug-in calls.
package org.jkiss.dbeaver.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;
import com.google.gson.Strictness;

/**
 * Gson builders that split an object's properties: fields marked with {@link SecureProperty} are
 * the secure part, every other field the non-secure part.
 */
public final class PropertySerializationUtils {

    public static final String EMPTY_JSON_OBJECT = "{}";

    private PropertySerializationUtils() {
    }

    /**
     * Writes and reads only the secure fields.
     */
    public static GsonBuilder baseSecurePropertiesGsonBuilder() {
        return baseBuilder().setExclusionStrategies(new SecureFieldStrategy(false));
    }

    /**
     * Writes and reads every field except the secure ones.
     */
    public static GsonBuilder baseNonSecurePropertiesGsonBuilder() {
        return baseBuilder().setExclusionStrategies(new SecureFieldStrategy(true));
    }

    private static GsonBuilder baseBuilder() {
        return new GsonBuilder().setStrictness(Strictness.LENIENT).setPrettyPrinting();
    }

    private record SecureFieldStrategy(boolean skipSecure) implements ExclusionStrategy {
        @Override
        public boolean shouldSkipField(FieldAttributes field) {
            boolean secure = field.getAnnotation(SecureProperty.class) != null;
            return skipSecure == secure;
        }

        @Override
        public boolean shouldSkipClass(Class<?> type) {
            return false;
        }
    }
}
