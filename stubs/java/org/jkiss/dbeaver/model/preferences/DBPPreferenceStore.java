// Stand-in for the host platform's DBPPreferenceStore: only the members this plug-in calls.
package org.jkiss.dbeaver.model.preferences;

public interface DBPPreferenceStore {

    String getString(String name);

    boolean getBoolean(String name);

    int getInt(String name);

    void setValue(String name, String value);
}
