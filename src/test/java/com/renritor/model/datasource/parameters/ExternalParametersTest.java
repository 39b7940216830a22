/*
 * Tests the external parameters registry end to end. A plug-in written at run time declares
 * providers, a saved configuration maps provider parameter names to connection fields, and
 * connecting with that configuration patches the actual connection configuration while the stored
 * one stays as it was. Vault returns fixed parameters plus the configuration's password. start()
 * registers several providers under shared ids with different priorities. The tests cover where
 * secret parts are stored, reloading on config change events, custom rules, priority choice and
 * error messages; saving needs the configuration-manager permission set in start().
 */
package com.renritor.model.datasource.parameters;

import com.renritor.example.ExampleHost;
import com.renritor.model.DBPDataSourceContainerPro;
import com.renritor.model.datasource.DataSourceDescriptorPro;
import com.renritor.model.datasource.parameters.registry.DBPParametersProviderRegistry;
import com.renritor.model.project.LocalProjectImplPro;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.WorkspaceConfigEventManager;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.secret.DBSSecretController;
import org.jkiss.dbeaver.registry.DataSourceProviderDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.jkiss.dbeaver.utils.SecureProperty;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

public class ExternalParametersTest {
    static final String FILE = DBPParametersProviderRegistry.PARAMETERS_CONFIGURATION_JSON;
    static ExampleHost host;
    static DBPParametersProviderRegistry registry;
    static DBPDataSourceRegistry dataSources;
    static DriverDescriptor driver;

    public static class VaultConfig extends DBPParametersConfiguration {
        /**
         * As a secure property, the password goes to the secret store rather than the
         * configuration file, except for a global configuration on a distributed application.
         */
        @SecureProperty
        String password;
        boolean global;

        public VaultConfig() {
            super("vault", null);
        }

        public boolean isGlobalConfiguration() {
            return global;
        }

        public void setGlobalConfiguration(boolean global) {
            this.global = global;
        }
    }

    /** The other plug-in's provider: the secret's parameters, its password kept in the configuration. */
    public static class Vault extends DBPAbstractParametersProvider<VaultConfig> {
        public Map<String, ?> readParameters(DBRProgressMonitor monitor, DBPDataSourceContainerPro ds) throws DBException {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("usr", "alice");
            p.put("pwd", getConfiguration(ds.getExternalParametersConfig(), VaultConfig.class).password);
            // host, port and database match connection field names, so they apply without any
            // mapping rule.
            p.putAll(Map.of("host", "db1", "port", "5433", "database", "sales"));
            // Dotted names address maps: properties.sslmode becomes the sslmode connection
            // property and auth.token the token auth property.
            p.put("properties.sslmode", "require");
            p.put("auth.token", "t");
            return p;
        }

        public VaultConfig createDefaultConfiguration() {
            return new VaultConfig();
        }
    }

    /**
     * Behaves the same as Vault under another class, so the provider kept for an id can be told
     * apart by its class.
     */
    public static class Low extends Vault {
    }

    @BeforeAll
    static void start(@TempDir Path ws) throws Exception {
        Path plugin = Files.createDirectories(ws.resolve("com.example.vault"));
        String vault = "class=\"" + Vault.class.getName() + "\"", low = "class=\"" + Low.class.getName() + "\"";
        // Id vault is declared three times with priorities 1, 5 and 3, and only the priority-5 one
        // is Vault; id eq is declared twice with no priority, Vault first.
        Files.writeString(plugin.resolve("plugin.xml"), "<plugin><extension point=\"com.renritor.parametersProvider\">" +
            "<parametersProvider id=\"vault\" label=\"V\" priority=\"1\" " + low + "/>" +
            "<parametersProvider id=\"vault\" label=\"V\" priority=\"5\" " + vault + "/>" +
            "<parametersProvider id=\"vault\" label=\"V\" priority=\"3\" " + low + "/>" +
            "<parametersProvider id=\"eq\" label=\"E\" " + vault + "/><parametersProvider id=\"eq\" label=\"E\" " + low + "/>" +
            "</extension></plugin>");
        host = ExampleHost.start(ws, plugin);
        host.workspace.setRealmPermissions(List.of("configuration-manager"));
        registry = DBPParametersProviderRegistry.getInstance();
        // The host's driver: its data source only takes the configuration it is opened with
        driver = new DriverDescriptor(new DataSourceProviderDescriptor((monitor, container) -> () -> container), "pg");
        driver.setSampleURL("jdbc:pg://{host}[:{port}]/{database}");
        dataSources = new LocalProjectImplPro(host.workspace, host.sessionContext, ws.resolve("p")).getDataSourceRegistry();
    }

    static VaultConfig config(String id, String password, boolean global) throws DBException {
        VaultConfig config = new VaultConfig();
        config.setConfigurationId(id);
        config.setConfigurationName("Sales");
        config.password = password;
        config.global = global;
        // The configuration's rules rename provider parameters: usr fills user and pwd fills
        // password.
        config.getMappingRule().addRule("usr", "user");
        config.getMappingRule().addRule("pwd", "password");
        return config;
    }

    /** Connects a data source of the configuration and gives the configuration it connected with. */
    static DBPConnectionConfiguration connect(String configId, String secret, DBPParametersMappingRule rule) throws DBException {
        DBPConnectionConfiguration cfg = new DBPConnectionConfiguration();
        // The stored host "old" and database "x" show which fields the parameters override.
        cfg.setHostName("old");
        cfg.setDatabaseName("x");
        DataSourceDescriptorPro ds = (DataSourceDescriptorPro) dataSources.createDataSource(driver, cfg);
        ds.setExternalParametersConfig(new DBPDatasourceExternalParameters(configId, secret));
        ds.getExternalParametersConfig().setCustomDatasourceRule(rule);
        assertTrue(ds.connect(new VoidProgressMonitor(), true, false));
        // The stored configuration keeps its host; only the actual configuration carries the
        // resolved values.
        assertEquals("old", ds.getConnectionConfiguration().getHostName());
        return ds.getActualConnectionConfiguration();
    }

    static String secret(String id) throws DBException {
        // The secret key is "vault/properties/" plus the configuration id, and the result is null
        // when nothing is stored there.
        return DBSSecretController.getGlobalSecretControllerOrNull().getPrivateSecretValue("vault/properties/" + id);
    }

    static String file() throws Exception {
        return Files.readString(host.workspace.getMetadataFolder().resolve(FILE));
    }

    @Test
    void savedConfigurationPatchesTheConnection() throws Exception {
        assertNotNull(registry.addOrUpdateConfiguration(config("sales", "s3cret", false)));
        // The password stays out of the JSON file and lands in the secret store under the
        // configuration's key.
        assertFalse(file().contains("s3cret"));
        assertTrue(secret("sales").contains("s3cret"));
        // Signals a change of the configuration file so the registry reloads, after which the
        // password must still come back.
        WorkspaceConfigEventManager.fireConfigChangedEvent(FILE);
        VaultConfig back = registry.getProviderConfiguration("sales", VaultConfig.class, true);
        assertEquals("s3cret", back.password);
        assertEquals(Map.of("usr", "user", "pwd", "password"), back.getMappingRule().getRules());

        // Runs twice so that the second connect happens after a reload.
        for (int i = 0; i < 2; i++) {
            DBPConnectionConfiguration c = connect("sales", "sales-db", null);
            assertEquals(List.of("alice", "s3cret", "db1", "5433", "sales", "jdbc:pg://db1:5433/sales"),
                List.of(c.getUserName(), c.getUserPassword(), c.getHostName(), c.getHostPort(), c.getDatabaseName(), c.getUrl()));
            assertEquals(Map.of("sslmode", "require"), c.getProperties());
            assertEquals(Map.of("token", "t"), c.getAuthProperties());
            // a change of the file reloads the configurations: their secrets still come back
            WorkspaceConfigEventManager.fireConfigChangedEvent(FILE);
        }
    }

    @Test
    void customRuleWinsAndTheLastKeyOfANameWins() throws Exception {
        registry.addOrUpdateConfiguration(config("map", "pw", false));
        DBPParametersMappingRule custom = new DBPParametersMappingRule();
        // The custom rule overrides the configuration's for pwd and maps database to user. user is
        // then fed by both usr and database, and the later key, database, wins with "sales".
        custom.addRule("pwd", "properties.pw");
        custom.addRule("database", "user");
        DBPConnectionConfiguration c = connect("map", "s", custom);
        assertEquals("sales", c.getUserName());
        // pwd now goes to the pw property, so no password is set. The database keeps "x" because
        // its parameter went to user, so the URL ends in /x.
        assertNull(c.getUserPassword());
        assertEquals("pw", c.getProperty("pw"));
        assertEquals("x", c.getDatabaseName());
        assertEquals("jdbc:pg://db1:5433/x", c.getUrl());
    }

    @Test
    void higherPriorityProviderKeepsItsId() throws Exception {
        // Of the three vault declarations, the priority-5 one is kept.
        assertSame(Vault.class, registry.getProviderDescriptor("vault").getInstance().getClass());
        // With equal priorities, the first declared provider is kept.
        assertSame(Vault.class, registry.getProviderDescriptor("eq").getInstance().getClass());
        assertNull(registry.getProviderOrNull("none"));
    }

    @Test
    void secretPartGoesToTheSecretStore() throws Exception {
        // On a distributed application, a global configuration keeps its password in the file and
        // puts nothing in the secret store.
        host.application.setDistributed(true);
        try {
            registry.addOrUpdateConfiguration(config("g", "global-pw", true));
            assertTrue(file().contains("global-pw"));
            assertNull(secret("g"));
        } finally {
            host.application.setDistributed(false);
        }
        // a single-user desktop also keeps the secrets of global configurations out of the file
        registry.addOrUpdateConfiguration(config("g", "global-pw", true));
        assertFalse(file().contains("global-pw"));
        assertTrue(secret("g").contains("global-pw"));
    }

    @Test
    void errors() throws Exception {
        assertEquals("Configuration not found: none",
            assertThrows(DBException.class, () -> connect("none", "s", null)).getMessage());
        registry.addOrUpdateConfiguration(config("e", "pw", false));
        // An empty secret name is rejected with its own message.
        assertEquals("Secrets config is missing a secret name",
            assertThrows(DBException.class, () -> connect("e", "", null)).getMessage());
        // With secret providers disabled, connect fails with a message mentioning "disabled".
        host.workspace.setEnabledSecretProviders(false);
        try {
            assertTrue(assertThrows(DBException.class, () -> connect("e", "s", null)).getMessage().contains("disabled"));
        } finally {
            host.workspace.setEnabledSecretProviders(true);
        }
        VaultConfig unnamed = config("u", "pw", false);
        unnamed.setConfigurationName(" ");
        // A blank configuration name makes the configuration invalid.
        assertEquals("Invalid configuration", assertThrows(DBException.class, () -> registry.addOrUpdateConfiguration(unnamed)).getMessage());
        // Without the permission, saves return null and deletes do nothing, so "np" is never
        // stored and "e" remains.
        host.workspace.setRealmPermissions(List.of());
        try {
            assertNull(registry.addOrUpdateConfiguration(config("np", "pw", false)));
            registry.deleteConfiguration("e");
            assertNull(registry.getProviderConfiguration("np"));
            assertNotNull(registry.getProviderConfiguration("e"));
        } finally {
            host.workspace.setRealmPermissions(List.of("configuration-manager"));
        }
        // Once the permission is back, the delete removes "e" from both the registry and the file.
        registry.deleteConfiguration("e");
        assertNull(registry.getProviderConfiguration("e"));
        assertFalse(file().contains("\"e\""));
    }
}
