// Stand-in for the host platform's data source provider descriptor (reached through DriverDescriptor): only the members this plug-in calls.
package org.jkiss.dbeaver.registry;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.jkiss.dbeaver.model.DBPDataSourceProvider;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;

/**
 * A data source provider and its drivers.
 */
public class DataSourceProviderDescriptor {

    private final DBPDataSourceProvider instance;
    private final Map<String, DriverDescriptor> drivers = new LinkedHashMap<>();

    public DataSourceProviderDescriptor(DBPDataSourceProvider instance) {
        this.instance = instance;
    }

    public DBPDataSourceProvider getInstance() {
        return instance;
    }

    public void addDriver(DriverDescriptor driver) {
        drivers.put(driver.getId(), driver);
    }

    public DriverDescriptor getDriver(String driverId) {
        return drivers.get(driverId);
    }

    /**
     * A new driver of this provider made as a copy of the given one, with a new id; it is not
     * added to the provider's drivers.
     */
    public DriverDescriptor createDriver(DriverDescriptor copyFrom) {
        return new DriverDescriptor(this, copyFrom.getId() + "-" + UUID.randomUUID(), copyFrom);
    }
}
