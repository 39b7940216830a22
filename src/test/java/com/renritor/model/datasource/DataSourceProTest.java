/*
 * Covers the extended data source registry and descriptor on a local host whose application can
 * switch early-access mode. Its workspace supplies a query manager that records connect errors and
 * a brute-force check. Three static flags steer those objects between tests: earlyAccess for the
 * connection limit, queryManager for whether connect errors are recorded, and unlocked for the
 * brute-force check. Tests that flip a flag restore it in finally. Data sources connect through a
 * socket provider, either to a listening server socket or to a port with nothing listening, and
 * registries are rebuilt per project folder to check what is saved and loaded.
 */
package com.renritor.model.datasource;

import com.renritor.example.ExampleHost;
import com.renritor.model.DBPApplicationEAP;
import com.renritor.model.datasource.parameters.DBPDatasourceExternalParameters;
import com.renritor.model.datasource.parameters.DBPParametersMappingRule;
import com.renritor.model.project.LocalProjectImplPro;
import com.renritor.model.qm.QMService;
import com.renritor.model.qm.QMServiceProvider;
import com.renritor.model.rm.DatasourceRegistryRMPro;
import com.renritor.model.security.SMConnectBruteForceValidator;
import com.renritor.model.security.SMControllerProvider;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMSessionContext;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.qm.meta.QMMDataSourceConnectErrorInfo;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.security.SMController;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectFilter;
import org.jkiss.dbeaver.registry.DataSourceProviderDescriptor;
import org.jkiss.dbeaver.registry.DataSourceProviderRegistry;
import org.jkiss.dbeaver.registry.LocalApplication;
import org.jkiss.dbeaver.registry.LocalWorkspace;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.jkiss.dbeaver.registry.driver.SocketDataSourceProvider;
import org.jkiss.dbeaver.registry.rm.LocalRMController;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class DataSourceProTest {
    static final VoidProgressMonitor MONITOR = new VoidProgressMonitor();
    static final String CREATE_LIMIT = "Early access version allows no more than 3 connections. New connection cannot be created.";
    /**
     * Static so that the application and workspace objects, built once in start(), read the
     * current test's values.
     */
    static boolean earlyAccess = true, queryManager = true, unlocked = true;
    /**
     * Holds the argument arrays of saveDataSourceConnectError calls in call order; tests clear it
     * before the connect they check.
     */
    static final List<Object[]> savedErrors = new ArrayList<>();
    static ExampleHost host;
    static Path folder;
    static DriverDescriptor driver;
    static ServerSocket server;
    /**
     * A port whose socket was opened and closed in start(), so connecting to it fails.
     */
    static int closedPort;

    static class EapApplication extends LocalApplication implements DBPApplicationEAP {
        EapApplication(Path folder) {
            super(folder);
        }

        public LocalDateTime getBuildDate() {
            return LocalDateTime.now();
        }

        public boolean isEarlyAccessBuild() {
            // Every build reports early access, so the early-access limit depends on
            // isEarlyAccessProgram and therefore on earlyAccess.
            return true;
        }

        public boolean isEarlyAccessProgram() {
            return earlyAccess;
        }
    }

    interface BruteForceController extends SMController, SMConnectBruteForceValidator {
    }

    /** A workspace with a query manager that keeps the connect errors and a security controller. */
    static class ServerWorkspace extends LocalWorkspace implements QMServiceProvider, SMControllerProvider {
        ServerWorkspace(Path folder) {
            super(folder, new SMSessionContext());
        }

        public QMService getActiveQueryManagerService() {
            // A null service means no query manager. Otherwise a proxy keeps the arguments of each
            // saveDataSourceConnectError call and returns null from every method.
            return !queryManager ? null : (QMService) Proxy.newProxyInstance(QMService.class.getClassLoader(), new Class<?>[] {QMService.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("saveDataSourceConnectError")) {
                        savedErrors.add(args);
                    }
                    return null;
                });
        }

        public String getQueryManagerSessionId() {
            return "qm-session";
        }

        public SMController getSecurityController() {
            // Cast to the combined interface so one object acts as both controller and brute-force
            // validator; it answers with unlocked for any project and data source.
            return (BruteForceController) (projectId, dataSourceId) -> unlocked;
        }
    }

    @BeforeAll
    static void start(@TempDir Path ws) throws Exception {
        folder = ws;
        host = new ExampleHost(new EapApplication(ws), new ServerWorkspace(ws));
        host.loadPlugins();
        // A single socket-based provider and driver are registered globally and used by every
        // test.
        DataSourceProviderDescriptor provider = new DataSourceProviderDescriptor(new SocketDataSourceProvider());
        driver = new DriverDescriptor(provider, "socket");
        provider.addDriver(driver);
        DataSourceProviderRegistry.getInstance().addDataSourceProvider(provider);
        // Port 0 takes a free port, and the socket stays open until stop(), so connects to it
        // succeed.
        server = new ServerSocket(0);
        // Closed as soon as its port is read, leaving that port with nothing listening.
        try (ServerSocket closed = new ServerSocket(0)) {
            closedPort = closed.getLocalPort();
        }
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    static DataSourceRegistryPro registry(String project) {
        // Builds a new project object over the same folder, so calling this twice with one name
        // reads back what was saved.
        return (DataSourceRegistryPro) new LocalProjectImplPro(host.workspace, host.sessionContext, folder.resolve(project)).getDataSourceRegistry();
    }

    static DataSourceDescriptorPro add(DataSourceRegistryPro registry, int port, boolean hidden) throws DBException {
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setHostName("127.0.0.1");
        configuration.setHostPort(String.valueOf(port));
        DataSourceDescriptorPro dataSource = registry.createDataSource(driver, configuration);
        // Hidden is set before the source is added, because hidden sources are left out of the
        // early-access count.
        dataSource.setHidden(hidden);
        registry.addDataSource(dataSource);
        return dataSource;
    }

    static DBPDatasourceExternalParameters external() {
        // Uses configuration id "cfg" and secret name "secret", with a custom rule mapping u to
        // user, so copies and reloads are compared with a non-empty rule.
        DBPDatasourceExternalParameters parameters = new DBPDatasourceExternalParameters("cfg", "secret");
        parameters.setCustomDatasourceRule(new DBPParametersMappingRule());
        parameters.getCustomDatasourceRule().addRule("u", "user");
        return parameters;
    }

    @Test
    void projectKeepsProDataSourcesWithinTheEarlyAccessLimit() throws Exception {
        DataSourceRegistryPro registry = registry("job");
        DataSourceDescriptorPro up = add(registry, server.getLocalPort(), false);
        DataSourceDescriptorPro down = add(registry, closedPort, false);
        // The hidden source is not counted, so third is the third visible source and only the next
        // visible add hits the limit of three.
        add(registry, server.getLocalPort(), true);
        DataSourceDescriptorPro third = add(registry, server.getLocalPort(), false);
        assertEquals(CREATE_LIMIT, assertThrows(DBException.class, () -> add(registry, server.getLocalPort(), false)).getMessage());

        assertTrue(up.connect(MONITOR, true, false));
        assertNotNull(up.getDataSource());
        assertTrue(up.disconnect(MONITOR));
        savedErrors.clear();
        // Connecting to the closed port fails, and exactly one error is saved, carrying the
        // session id, the source's id and CONNECTION_LOST.
        assertThrows(DBCException.class, () -> down.connect(MONITOR, true, false));
        assertEquals(1, savedErrors.size());
        // Argument 0 of the saved call is the query manager session id and argument 1 the error
        // info.
        QMMDataSourceConnectErrorInfo error = (QMMDataSourceConnectErrorInfo) savedErrors.get(0)[1];
        assertEquals(List.of("qm-session", down.getId(), "CONNECTION_LOST"), List.of(savedErrors.get(0)[0], error.getDataSourceId(), error.getErrorType()));
        // With the validator answering false, connect is refused before opening and no data source
        // remains.
        unlocked = false;
        try {
            assertEquals("Too many failed connection attempts. The connection is temporarily locked.",
                assertThrows(DBException.class, () -> up.connect(MONITOR, true, false)).getMessage());
            assertNull(up.getDataSource());
        } finally {
            unlocked = true;
        }

        third.setExternalParametersConfig(external());
        third.setDetachedProcessEnabled(true);
        // Saving and then reloading must keep all four sources, the hidden one included, each with
        // an equal configuration.
        registry.saveDataSources();
        DataSourceRegistryPro loaded = registry("job");
        // Four, because the rejected add never joined the registry.
        assertEquals(4, loaded.getDataSources().size());
        for (DataSourceDescriptorPro dataSource : registry.getDataSources()) {
            assertTrue(loaded.getDataSource(dataSource.getId()).equalConfiguration(dataSource), dataSource.getName());
        }
    }

    @Test
    void onlyVisibleDataSourcesCountAndOnlyInEarlyAccess() throws Exception {
        DataSourceRegistryPro registry = registry("limits");
        // Outside early access no limit applies, so five visible sources can be added.
        earlyAccess = false;
        List<DataSourceDescriptorPro> added = new ArrayList<>();
        try {
            for (int i = 0; i < 5; i++) {
                added.add(add(registry, server.getLocalPort(), false));
            }
        } finally {
            earlyAccess = true;
        }
        add(registry, server.getLocalPort(), true);
        // Hiding one of five leaves four visible, one over the limit of three, so connect is
        // refused; after the next hide three remain and connect succeeds. The source added hidden
        // just above is not counted either.
        added.get(3).setHidden(true);
        assertEquals("Early access version allows no more than 3 connections. Connect is not possible.",
            assertThrows(DBException.class, () -> added.get(0).connect(MONITOR, true, false)).getMessage());
        added.get(4).setHidden(true);
        assertTrue(added.get(0).connect(MONITOR, true, false));
        added.get(0).disconnect(MONITOR);
    }

    @Test
    void connectErrorIsSavedOnlyWhenItCarriesItsDataSourceAndAQueryManagerIsThere() throws Exception {
        DataSourceRegistryPro registry = registry("errors");
        DataSourceDescriptorPro down = add(registry, closedPort, false);
        savedErrors.clear();
        // With no query manager, the connect error has nowhere to be saved.
        queryManager = false;
        try {
            assertThrows(DBCException.class, () -> down.connect(MONITOR, true, false));
        } finally {
            queryManager = true;
        }
        // An empty secret name makes connect fail while resolving external parameters, and like
        // the previous failure this adds nothing to savedErrors.
        down.setExternalParametersConfig(new DBPDatasourceExternalParameters("cfg", ""));
        assertThrows(DBException.class, () -> down.connect(MONITOR, true, false));
        assertEquals(List.of(), savedErrors);
    }

    @Test
    void allUsersFilterIsKeptBehindADisabledUserFilter() throws Exception {
        DataSourceDescriptorPro dataSource = add(registry("filters"), server.getLocalPort(), false);
        // forAll and forAll2 are all-users filters; user is a disabled user filter and userOn an
        // enabled one.
        DBSObjectFilter forAll = new DBSObjectFilter(), forAll2 = new DBSObjectFilter(), user = new DBSObjectFilter(), userOn = new DBSObjectFilter();
        user.setUserFilter(true);
        user.setEnabled(false);
        userOn.setUserFilter(true);
        dataSource.setObjectFilter(String.class, null, forAll);
        dataSource.setObjectFilter(String.class, null, user);
        // Setting a user filter after an all-users filter keeps both: asking for the user filter
        // returns user, asking otherwise returns forAll.
        assertSame(user, dataSource.getObjectFilter(String.class, null, true));
        assertSame(forAll, dataSource.getObjectFilter(String.class, null, false));
        // After clearFilters, a user filter set on its own gives no all-users filter.
        dataSource.clearFilters();
        dataSource.setObjectFilter(String.class, null, user);
        assertNull(dataSource.getObjectFilter(String.class, null, false));
        dataSource.setObjectFilter(String.class, null, forAll);
        // Setting null drops the all-users filter, so the user filter set next again stands alone.
        dataSource.setObjectFilter(String.class, null, null);
        dataSource.setObjectFilter(String.class, null, user);
        assertNull(dataSource.getObjectFilter(String.class, null, false));

        // A disabled user filter of a folder: the type's filter applies unless it is a user filter
        DBSObject table = (DBSObject) Proxy.newProxyInstance(DBSObject.class.getClassLoader(), new Class<?>[] {DBSObject.class},
            (proxy, method, args) -> method.getName().equals("getName") ? "t" : null);
        dataSource.setObjectFilter(Integer.class, table, user);
        dataSource.setObjectFilter(Integer.class, null, forAll2);
        // A disabled user filter on t falls back to the type-wide Integer filter.
        assertSame(forAll2, dataSource.getObjectFilter(Integer.class, table, false));
        dataSource.setObjectFilter(Integer.class, null, userOn);
        // Once the type-wide filter is itself a user filter, nothing falls back and the result is
        // null.
        assertNull(dataSource.getObjectFilter(Integer.class, table, false));
    }

    @Test
    void copiesAndResourceManagerRoundTrip() throws Exception {
        DataSourceRegistryPro registry = registry("copies");
        DataSourceDescriptorPro source = add(registry, server.getLocalPort(), false);
        source.setExternalParametersConfig(external());
        source.setDetachedProcessEnabled(true);
        LocalRMController rmController = new LocalRMController(folder.resolve("rm"));
        DatasourceRegistryRMPro rm = new DatasourceRegistryRMPro(registry.getProject(), rmController, host.preferences);
        // Copies made by the registry, by the descriptor's createCopy into the resource-manager
        // registry, and by that registry directly must each get a new id, their own external
        // parameters object and an equal configuration.
        for (DataSourceDescriptorPro copy : List.of(registry.createDataSource(source), (DataSourceDescriptorPro) source.createCopy(rm), rm.createDataSource(source))) {
            assertNotEquals(source.getId(), copy.getId());
            assertNotSame(source.getExternalParametersConfig(), copy.getExternalParametersConfig());
            assertTrue(copy.equalConfiguration(source));
        }
        DataSourceDescriptorPro copy = rm.createDataSource(source);
        rm.addDataSource(copy);
        rm.saveDataSources();
        // A fresh registry over the same controller reads back what saveDataSources stored.
        DatasourceRegistryRMPro loaded = new DatasourceRegistryRMPro(registry.getProject(), rmController, host.preferences);
        loaded.loadDataSources();
        assertTrue(loaded.getDataSource(copy.getId()).equalConfiguration(source));

        // an empty object clears the configuration
        new DataSourceSerializerModernPro(rm).deserializeAdditionalProperties(source, Map.of("externalParametersConfig", Map.of()));
        assertNull(source.getExternalParametersConfig());
        // applying an edited copy takes its external parameters too
        source.copyFrom(copy);
        assertTrue(source.equalConfiguration(copy));
    }
}
