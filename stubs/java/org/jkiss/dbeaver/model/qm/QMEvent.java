// Stand-in for the host platform's QMEvent: only the members this plug-in calls.
package org.jkiss.dbeaver.model.qm;

/**
 * A query-manager event about a meta object.
 */
public class QMEvent {
}
