// Stand-in for the host platform's DBDValueHandlerComposite: only the members this plug-in calls.
package org.jkiss.dbeaver.model.data;

/**
 * Marks a handler of values that hold other values (documents, maps, lists).
 */
public interface DBDValueHandlerComposite extends DBDValueHandler {
}
