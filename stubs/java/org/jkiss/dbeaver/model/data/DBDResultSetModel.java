// Stand-in for the host platform's DBDResultSetModel: only the members this plug-in calls.
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.data.hints.DBDValueHintContext;

/**
 * The rows and columns a result set viewer shows.
 */
public interface DBDResultSetModel {

    DBDValueHintContext getHintContext();
}
