// Stand-in for the host platform's preference store implementation: a plain in-memory store that the host fills.
package org.jkiss.dbeaver.model.impl.preferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;

/**
 * Keeps string values in a concurrent map; setting null removes a key, and a missing or
 * non-numeric int reads as 0.
 */
public class SimplePreferenceStore implements DBPPreferenceStore {

    private final Map<String, String> values = new ConcurrentHashMap<>();

    public SimplePreferenceStore() {
    }

    public SimplePreferenceStore(Map<String, String> initialValues) {
        initialValues.forEach(this::setValue);
    }

    @Override
    public String getString(String name) {
        return values.get(name);
    }

    @Override
    public boolean getBoolean(String name) {
        return Boolean.parseBoolean(values.get(name));
    }

    @Override
    public int getInt(String name) {
        String value = values.get(name);
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void setValue(String name, String value) {
        if (value == null) {
            values.remove(name);
        } else {
            values.put(name, value);
        }
    }
}
