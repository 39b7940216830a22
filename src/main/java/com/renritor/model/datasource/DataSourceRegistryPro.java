/*
 * A project registry in which each shown createDataSource overload produces a
 * DataSourceDescriptorPro, and the modern format uses DataSourceSerializerModernPro, so the extra
 * descriptor fields are written and read back. addDataSource applies the early-access limit before
 * handing over to the base registry.
 */
package com.renritor.model.datasource;

import com.renritor.model.DBPApplicationEAP;
import com.renritor.model.internal.ModelMessages;

import java.text.MessageFormat;
import java.util.function.Predicate;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceConfigurationStorage;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceOrigin;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.DataSourceRegistry;
import org.jkiss.dbeaver.registry.DataSourceSerializer;
import org.jkiss.dbeaver.runtime.DBWorkbench;

public class DataSourceRegistryPro extends DataSourceRegistry<DataSourceDescriptorPro> {
    public DataSourceRegistryPro(@NotNull DBPProject project) {
        super(project);
    }

    @Override
    public void addDataSource(DBPDataSourceContainer dataSource) throws DBException {
        if (DBWorkbench.getPlatform().getApplication() instanceof DBPApplicationEAP eap && eap.isEarlyAccessProgram()) {
            long connectionCount = getDataSources().stream().filter(Predicate.not(DBPDataSourceContainer::isHidden)).count();
            // While isEarlyAccessProgram() is true, a visible data source is refused once 3
            // visible ones exist. With 2 visible ones the count is 2 and it is added; with 3 it
            // throws. Hidden data sources are neither counted nor refused.
            if (connectionCount >= 3 && !dataSource.isHidden()) {
                throw new DBException(MessageFormat.format(ModelMessages.eap_connection_limit_exceeded_creation_message, 3));
            }
        }

        super.addDataSource(dataSource);
    }


    @Override
    public DataSourceDescriptorPro createDataSource(DBPDriver driver, DBPConnectionConfiguration connConfig) {
        // A new id is generated from the driver, so callers do not supply one.
        return new DataSourceDescriptorPro(this, DataSourceDescriptor.generateNewId(driver), driver, connConfig);
    }

    @Override
    public DataSourceDescriptorPro createDataSource(DBPDataSourceContainer source) {
        // The cast requires source to be a DataSourceDescriptor. The copy then gets a new id from
        // its driver in place of the one copied from source.
        DataSourceDescriptorPro newDS = new DataSourceDescriptorPro((DataSourceDescriptor) source, this);
        newDS.setId(DataSourceDescriptor.generateNewId(source.getDriver()));
        return newDS;
    }

    @Override
    public DataSourceDescriptorPro createDataSource(
        DBPDataSourceConfigurationStorage dbpDataSourceConfigurationStorage,
        DBPDataSourceOrigin origin,
        String id,
        DBPDriver originalDriver,
        DBPDriver substitutedDriver,
        DBPConnectionConfiguration dbpConnectionConfiguration
    ) {
        return new DataSourceDescriptorPro(
            this,
            dbpDataSourceConfigurationStorage,
            origin,
            id,
            originalDriver,
            substitutedDriver,
            dbpConnectionConfiguration
        );
    }

    @Override
    public DataSourceDescriptorPro createDataSource(String id, DBPDriver driver, DBPConnectionConfiguration connConfig) {
        return new DataSourceDescriptorPro(this, id, driver, connConfig);
    }

    @Override
    public DataSourceDescriptorPro createDataSource(
        DBPDataSourceConfigurationStorage dataSourceStorage,
        DBPDataSourceOrigin origin,
        String id,
        DBPDriver driver,
        DBPConnectionConfiguration configuration
    ) {
        return new DataSourceDescriptorPro(this, dataSourceStorage, origin, id, driver, configuration);
    }

    /**
     * Supplies the Pro serializer, so external parameters and the DPI flag are saved and loaded
     * with each data source.
     */
    protected DataSourceSerializer<DataSourceDescriptorPro> createModernSerializer() {
        return new DataSourceSerializerModernPro(this);
    }
}
