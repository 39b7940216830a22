// Stand-in for the host platform's DataSourceParseResults: only the members this plug-in calls.
package org.jkiss.dbeaver.registry;

import java.util.ArrayList;
import java.util.List;

/**
 * The data sources read by a parser, in the order read.
 */
public class DataSourceParseResults {

    private final List<DataSourceDescriptor> dataSources = new ArrayList<>();

    public void addDataSource(DataSourceDescriptor dataSource) {
        dataSources.add(dataSource);
    }

    public List<DataSourceDescriptor> getDataSources() {
        return dataSources;
    }
}
