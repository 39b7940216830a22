// Stand-in for the host platform's DBDContent: only the members this plug-in calls.
package org.jkiss.dbeaver.model.data;

/**
 * Large content value (binary or text). The display string is null for a null value.
 */
public interface DBDContent extends DBDValue {

    String getDisplayString(DBDDisplayFormat format);
}
