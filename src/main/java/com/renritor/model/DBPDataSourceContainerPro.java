/*
 * Adds to a data source container an accessor for its external parameters configuration.
 */
package com.renritor.model;

import com.renritor.model.datasource.parameters.DBPDatasourceExternalParameters;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;

public interface DBPDataSourceContainerPro extends DBPDataSourceContainer {
    DBPDatasourceExternalParameters getExternalParametersConfig();
}
