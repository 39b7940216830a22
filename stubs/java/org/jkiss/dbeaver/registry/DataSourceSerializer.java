// Stand-in for the host platform's DataSourceSerializer: only the members this plug-in calls.
package org.jkiss.dbeaver.registry;

import java.util.List;

import org.jkiss.dbeaver.DBException;

/**
 * Writes and reads the data sources configuration of a registry.
 */
public interface DataSourceSerializer<T extends DataSourceDescriptor> extends DataSourceParser {

    /**
     * The configuration text of the data sources.
     */
    String saveDataSources(List<T> dataSources) throws DBException;
}
