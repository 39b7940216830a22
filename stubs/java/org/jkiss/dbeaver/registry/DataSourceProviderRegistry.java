// Stand-in for the host platform's data source provider registry: the providers the host registered, for finding drivers by id.
package org.jkiss.dbeaver.registry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jkiss.dbeaver.registry.driver.DriverDescriptor;

/**
 * The data source providers that the host registered.
 */
public final class DataSourceProviderRegistry {

    private static final DataSourceProviderRegistry INSTANCE = new DataSourceProviderRegistry();

    private final List<DataSourceProviderDescriptor> providers = new CopyOnWriteArrayList<>();

    private DataSourceProviderRegistry() {
    }

    public static DataSourceProviderRegistry getInstance() {
        return INSTANCE;
    }

    public void addDataSourceProvider(DataSourceProviderDescriptor provider) {
        providers.add(provider);
    }

    /**
     * The first registered driver with that id, or null.
     */
    public DriverDescriptor findDriver(String driverId) {
        if (driverId == null) {
            return null;
        }
        for (DataSourceProviderDescriptor provider : providers) {
            DriverDescriptor driver = provider.getDriver(driverId);
            if (driver != null) {
                return driver;
            }
        }
        return null;
    }
}
