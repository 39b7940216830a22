// Stand-in for the host platform's DBPDataSourceConfigurationStorage: only the members this plug-in calls.
package org.jkiss.dbeaver.model;

/**
 * Where a data source's configuration is kept (a registry's data sources file).
 */
public interface DBPDataSourceConfigurationStorage {
}
