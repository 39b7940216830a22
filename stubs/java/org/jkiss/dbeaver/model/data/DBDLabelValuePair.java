// Stand-in for the host platform's DBDLabelValuePair: only the members this plug-in calls.
package org.jkiss.dbeaver.model.data;

/**
 * A value with its readable label (for example a dictionary key and its description).
 */
public class DBDLabelValuePair {

    private final String label;
    private final Object value;

    public DBDLabelValuePair(String label, Object value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label;
    }
}
