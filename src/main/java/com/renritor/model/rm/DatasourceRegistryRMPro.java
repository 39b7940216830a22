/*
 * A project's data source registry, backed by the resource manager, that builds data sources of
 * the PRO descriptor type. Each factory overload passes this registry into the new descriptor, so
 * descriptors stay bound to it. Writing configuration uses the PRO modern serializer. The security
 * controller is looked up through the project's workspace, not stored here.
 */
package com.renritor.model.rm;

import com.renritor.model.datasource.DataSourceDescriptorPro;
import com.renritor.model.datasource.DataSourceSerializerModernPro;
import com.renritor.model.security.SMControllerProvider;

import org.jkiss.dbeaver.model.DBPDataSourceConfigurationStorage;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceOrigin;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.model.rm.RMController;
import org.jkiss.dbeaver.model.security.SMController;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.DataSourceSerializer;
import org.jkiss.dbeaver.registry.rm.DataSourceRegistryRM;

/**
 * This class provides PRO versions of {@link org.jkiss.dbeaver.registry.DataSourceDescriptor}s.
 */
public class DatasourceRegistryRMPro extends DataSourceRegistryRM<DataSourceDescriptorPro> {

    public DatasourceRegistryRMPro(DBPProject project, RMController rmController, DBPPreferenceStore preferenceStore) {
    	super(project, rmController, preferenceStore);
    }

    /**
     * Returns null when the workspace does not provide a security controller, so callers must be
     * ready for a missing controller.
     */
    public SMController getSecurityController() {
        if (getProject().getWorkspace() instanceof SMControllerProvider smp) {
            return smp.getSecurityController();
        } else {
            return null;
        }
    }

    @Override
    public DataSourceDescriptorPro createDataSource(DBPDriver driver, DBPConnectionConfiguration connConfig) {
        // A fresh id is generated from the driver, so each call yields a descriptor with a new
        // identity.
        return new DataSourceDescriptorPro(this, DataSourceDescriptor.generateNewId(driver), driver, connConfig);
    }

    @Override
    public DataSourceDescriptorPro createDataSource(DBPDataSourceContainer source) {
        // The copy constructor needs a DataSourceDescriptor, so a container of any other class
        // fails here with a ClassCastException.
        DataSourceDescriptorPro newDS = new DataSourceDescriptorPro((DataSourceDescriptor) source, this);
        // The copy would otherwise share the source's id; a new id lets it exist in the registry
        // next to the original.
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
            DBPConnectionConfiguration dbpConnectionConfiguration) {
        // Keeps both the driver named in the configuration and the driver actually used, which can
        // differ when one driver stands in for another.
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
        // Uses the given id unchanged, for callers that already have one, such as when loading a
        // stored configuration.
        return new DataSourceDescriptorPro(this, id, driver, connConfig);
    }

    @Override
    public DataSourceDescriptorPro createDataSource(DBPDataSourceConfigurationStorage dataSourceConfigurationStorage, DBPDataSourceOrigin origin, String id, DBPDriver driver, DBPConnectionConfiguration connConfig) {
        return new DataSourceDescriptorPro(this, dataSourceConfigurationStorage, origin, id, driver, connConfig);
    }


    @Override
    protected DataSourceSerializer<DataSourceDescriptorPro> createModernSerializer() {
        // The base registry calls this when it needs a serializer in the modern format, which puts
        // PRO descriptor handling into load and save.
        return new DataSourceSerializerModernPro(this);
    }
}
