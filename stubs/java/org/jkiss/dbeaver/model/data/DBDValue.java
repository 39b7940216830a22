// Stand-in for the host platform's DBDValue (base of the composite, document and content values): only the members this plug-in calls.
package org.jkiss.dbeaver.model.data;

/**
 * A value object that wraps a raw database value.
 */
public interface DBDValue {

    Object getRawValue();

    boolean isNull();

    boolean isModified();

    void release();
}
