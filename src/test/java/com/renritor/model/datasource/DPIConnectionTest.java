/*
 * Checks that a data source in detached-process mode connects through a child process. The connect
 * yields a temporary wrapper driver whose URL points at a loopback port tagged with the source's
 * id. Its properties carry the real driver class, the resolved URL and the credentials taken from
 * external parameters. start() registers an external parameters provider plug-in and a "sales"
 * configuration once for the class, and source() builds the data source each test connects.
 * Counting the live child processes of the test JVM shows that disconnects and failed connects end
 * the process.
 */
package com.renritor.model.datasource;

import com.renritor.example.ExampleHost;
import com.renritor.model.datasource.parameters.DBPDatasourceExternalParameters;
import com.renritor.model.datasource.parameters.ExternalParametersTest;
import com.renritor.model.datasource.parameters.registry.DBPParametersProviderRegistry;
import com.renritor.model.project.LocalProjectImplPro;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceProviderDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.jkiss.dbeaver.registry.driver.SocketDataSourceProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class DPIConnectionTest {
    static final String DRIVER_CLASS = "org.example.Driver";
    static final VoidProgressMonitor MONITOR = new VoidProgressMonitor();
    /**
     * Assigned by startHost() and used by source(), so startHost() must run before any data source
     * is built; DPINoProviderTest relies on the same order.
     */
    static DataSourceRegistryPro registry;

    @BeforeAll
    static void start(@TempDir Path folder) throws Exception {
        // An external parameters provider gives the user, host, port and database of "sales"
        Path vault = Files.createDirectories(folder.resolve("vault"));
        // The provider is declared in a plugin.xml written at run time, so the host loads
        // ExternalParametersTest.Vault as it would a provider from another plug-in.
        Files.writeString(vault.resolve("plugin.xml"), "<plugin><extension point=\"com.renritor.parametersProvider\">" +
            "<parametersProvider id=\"vault\" label=\"V\" class=\"" + ExternalParametersTest.Vault.class.getName() + "\"/></extension></plugin>");
        // Without the configuration-manager permission, addOrUpdateConfiguration returns null and
        // stores nothing, as ExternalParametersTest shows.
        startHost(folder, Path.of("stubs/plugins/com.renritor.dpi.client"), vault).workspace.setRealmPermissions(List.of("configuration-manager"));
        ExternalParametersTest.VaultConfig sales = new ExternalParametersTest.VaultConfig();
        sales.setConfigurationId("sales");
        sales.setConfigurationName("Sales");
        // Only usr is mapped, to user. The vault's pwd stays unmapped, so the password remains the
        // data source's own value, while host, port and database apply under their own names.
        sales.getMappingRule().addRule("usr", "user");
        DBPParametersProviderRegistry.getInstance().addOrUpdateConfiguration(sales);
    }

    static ExampleHost startHost(Path folder, Path... plugins) throws Exception {
        ExampleHost host = ExampleHost.start(folder, plugins);
        // Each call replaces the static registry, so data sources made afterwards belong to the
        // newest host's project.
        registry = (DataSourceRegistryPro) new LocalProjectImplPro(host.workspace, host.sessionContext, folder.resolve("p")).getDataSourceRegistry();
        return host;
    }

    /** A detached-mode data source of a driver whose data source is a TCP connection to host:port. */
    static DataSourceDescriptorPro source(String driverClass, boolean allowsEmptyPassword, String user, String password) throws DBException {
        // driverClass may be null, which makes the detached connect fail;
        // failureEndsProcessAndNextConnectStartsNewOne relies on this.
        DriverDescriptor driver = new DriverDescriptor(new DataSourceProviderDescriptor(new SocketDataSourceProvider()), "example");
        driver.setName("Example");
        driver.setDriverClassName(driverClass, false);
        driver.setSampleURL("jdbc:example://{host}:{port}/{database}");
        driver.setAllowsEmptyPassword(allowsEmptyPassword);
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setHostName("db.local");
        configuration.setHostPort("5432");
        configuration.setDatabaseName("sales");
        configuration.setUserName(user);
        configuration.setUserPassword(password);
        DataSourceDescriptorPro dataSource = registry.createDataSource(driver, configuration);
        // With detached mode on, connect() goes through a DPI child process whose container
        // differs from this descriptor.
        dataSource.setDetachedProcessEnabled(true);
        registry.addDataSource(dataSource);
        return dataSource;
    }

    static long liveChildProcesses() {
        // Counts only direct children that are still alive; any other child process of the JVM
        // would shift the counts the tests assert.
        return ProcessHandle.current().children().filter(ProcessHandle::isAlive).count();
    }

    @Test
    void connectsThroughDetachedProcess() throws Exception {
        DataSourceDescriptorPro dataSource = source(DRIVER_CLASS, false, "app", "secret");
        // The configuration id selects the "sales" configuration from start(), and "sales-db" is
        // the secret name handed to the vault provider.
        dataSource.setExternalParametersConfig(new DBPDatasourceExternalParameters("sales", "sales-db"));
        assertTrue(dataSource.connect(MONITOR, true, true));
        assertEquals(1, liveChildProcesses());
        // The connected data source's container is the generated DPI container, not this
        // descriptor.
        DBPDataSourceContainer detached = dataSource.getDataSource().getContainer();
        DriverDescriptor dpiDriver = (DriverDescriptor) detached.getDriver();
        // The wrapper driver takes the source driver's name plus " (DPI)", a client driver class
        // loaded from the client bundle, and is marked temporary.
        assertEquals("Example (DPI)|com.renritor.dpi.client.DPIDriver|bundle:/com.renritor.dpi.client|true",
            dpiDriver.getName() + "|" + dpiDriver.getDriverClassName() + "|" + dpiDriver.getDriverLibraries().get(0).getPath() + "|" + dpiDriver.isTemporary());
        DBPConnectionConfiguration configuration = detached.getConnectionConfiguration();
        int port = Integer.parseInt(configuration.getHostPort());
        assertEquals(DPIUtils.DPI_DRIVER_URL_PREFIX + "127.0.0.1:" + port + ":dpi:" + dataSource.getId(), configuration.getUrl());
        // user comes from the vault's usr, host, port and database fill the sample URL, and
        // password keeps the data source's own value.
        assertEquals(Map.of("dpi.source.driverClass", DRIVER_CLASS, "proxy.source.url", "jdbc:example://db1:5433/sales",
            "user", "alice", "password", "secret"), configuration.getProperties());

        assertTrue(dataSource.disconnect(MONITOR));
        assertEquals(0, liveChildProcesses());
        // Once disconnected, the child's port no longer accepts connections.
        assertThrows(IOException.class, () -> new Socket("127.0.0.1", port).close());
        // A second disconnect returns false because nothing is connected any more.
        assertFalse(dataSource.disconnect(MONITOR));
    }

    static Map<String, String> detachedProperties(DataSourceDescriptorPro dataSource) throws DBException {
        dataSource.connect(MONITOR, true, true);
        // The properties are copied before disconnecting, since the detached container is no
        // longer reachable once the source is disconnected.
        Map<String, String> properties = Map.copyOf(dataSource.getDataSource().getContainer().getConnectionConfiguration().getProperties());
        dataSource.disconnect(MONITOR);
        return properties;
    }

    @Test
    void emptyPasswordOnlyWhenDriverAllowsItAndUserIsSet() throws Exception {
        // A null password, with a driver that allows empty passwords and a user set, is sent as an
        // empty password.
        assertEquals("", detachedProperties(source(DRIVER_CLASS, true, "app", null)).get("password"));
        // An empty password is dropped when the driver does not allow empty passwords.
        assertFalse(detachedProperties(source(DRIVER_CLASS, false, "app", "")).containsKey("password"));
        // With no user, neither user nor password is sent, even though empty passwords are
        // allowed.
        Map<String, String> noUser = detachedProperties(source(DRIVER_CLASS, true, null, ""));
        assertFalse(noUser.containsKey("user") || noUser.containsKey("password"));
    }

    @Test
    void failureEndsProcessAndNextConnectStartsNewOne() throws Exception {
        // A null source driver class makes the detached connect fail.
        DataSourceDescriptorPro dataSource = source(null, false, "app", "secret");
        DBException error = assertThrows(DBException.class, () -> dataSource.connect(MONITOR, true, true));
        assertEquals("Error opening DPI connection: DPI connection requires source driver class", error.getMessage());
        // The failed connect leaves no child process behind and no data source on the descriptor.
        assertEquals(0, liveChildProcesses());
        assertNull(dataSource.getDataSource());

        ((DriverDescriptor) dataSource.getDriver()).setDriverClassName(DRIVER_CLASS, false);
        // After the driver class is set on the same descriptor, a new connect starts a fresh
        // process.
        assertTrue(dataSource.connect(MONITOR, true, true));
        assertEquals(1, liveChildProcesses());
        assertTrue(dataSource.disconnect(MONITOR));
        assertEquals(0, liveChildProcesses());
    }
}
