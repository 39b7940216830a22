// Stand-in for the host platform's DBDValueHintContext: only the members this plug-in calls.
package org.jkiss.dbeaver.model.data.hints;

/**
 * Where hint providers keep their data for one shown result set, by name.
 */
public interface DBDValueHintContext {

    Object getHintContextAttribute(String name);

    /**
     * A null value removes the attribute.
     */
    void setHintContextAttribute(String name, Object value);
}
