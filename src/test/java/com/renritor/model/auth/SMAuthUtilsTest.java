/*
 * Tests the SMAuthUtils session and attribute helpers, SMContextVariableResolver, server version
 * checks, singleton task expiry and auth prompt selection. Every test shares one ExampleHost built
 * in BeforeAll over App, whose federated field tests change to swap the federated provider. That
 * setup loads no extra plug-ins and registers primary as the session of the workspace's primary
 * auth space, which the project-level lookups fall back to.
 */
package com.renritor.model.auth;

import com.renritor.example.ExampleHost;
import com.renritor.model.project.LocalProjectImplPro;
import com.renritor.model.task.SMSingletonTask;
import com.renritor.model.task.SMSingletonTaskType;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.auth.SMAuthConfigurationReference;
import org.jkiss.dbeaver.model.auth.SMAuthInfo;
import org.jkiss.dbeaver.model.auth.SMCredentialsProvider;
import org.jkiss.dbeaver.model.auth.SMSession;
import org.jkiss.dbeaver.model.auth.SMSessionContext;
import org.jkiss.dbeaver.model.auth.SMSessionPersistent;
import org.jkiss.dbeaver.model.auth.SMSessionWithAuth;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.security.SMAuthCredentialsProfile;
import org.jkiss.dbeaver.model.security.SMAuthProviderCustomConfiguration;
import org.jkiss.dbeaver.model.security.SMAuthProviderDescriptor;
import org.jkiss.dbeaver.registry.LocalWorkspace;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class SMAuthUtilsTest {
    /**
     * Persistent session double whose auth infos are a fixed list given at construction.
     */
    static class Session implements SMSessionPersistent, SMSessionWithAuth {
        final List<SMAuthInfo> infos;

        Session(SMAuthInfo... infos) {
            this.infos = List.of(infos);
        }

        public List<SMAuthInfo> getAuthInfos() {
            return infos;
        }
    }

    /**
     * Differs from Session only by the remote marker. The tests expect getCredentialsFromSession
     * to return data for this kind and null for a plain Session.
     */
    static class Remote extends Session implements SMSessionRemote {
        Remote(SMAuthInfo... infos) {
            super(infos);
        }

        public String getRemoteServiceURL() {
            return null;
        }

        public SMCredentialsProvider getRemoteCredentialsProvider() {
            return null;
        }

        public SMServerAPI getServerApi() {
            return null;
        }

        public boolean aggregateSubSession(String path, SMSession session) {
            return false;
        }
    }

    /** An application that adapts to the federated provider it is given. */
    static class App extends ExampleHost.ExampleApplication implements IAdaptable {
        SMFederatedAuthProvider federated;

        App(Path folder) {
            super(folder, List.of());
        }

        /**
         * Returns the federated provider only when asked for a type it implements. While the field
         * is null it returns null, so no federated provider is found.
         */
        public <T> T getAdapter(Class<T> type) {
            return type.isInstance(federated) ? type.cast(federated) : null;
        }
    }

    static final VoidProgressMonitor M = new VoidProgressMonitor();
    static ExampleHost host;
    static App app;
    /**
     * The ldap info carries the email, expected to serve as the user id, and a nested attribute
     * map whose team entry is read as auth.team.
     */
    static Session primary = new Session(
        info("ldap", Map.of("user.email", "a@x", "user.attributes", Map.of("team", "blue"))));

    @TempDir
    static Path dir;

    static SMAuthInfo info(String provider, Object data) {
        // One info per call, holding the data under a configuration reference for the given
        // provider.
        return new SMAuthInfo(Map.of(new SMAuthConfigurationReference(provider, null), data));
    }

    @BeforeAll
    static void start() throws Exception {
        app = new App(dir);
        // The constructor sets the global platform and secret controller, so this one host serves
        // every test in the class.
        host = new ExampleHost(app, new LocalWorkspace(dir, new SMSessionContext()));
        // With no folders, only the runtime's adapters point and the model's plugin.xml are
        // registered.
        host.loadPlugins();
        // Without a primary auth space, getPrimarySession fails, as the checks on the bare
        // workspace show.
        host.sessionContext.setPrimaryAuthSpace(host.workspace);
        host.sessionContext.addSession(host.workspace, primary);
    }

    DBPDataSourceContainer dataSource(SMSessionContext projectContext) {
        DBPConnectionConfiguration conf = new DBPConnectionConfiguration();
        conf.setHostName("db.local");
        conf.setDatabaseName("sales");
        // A new data source with a null id in project p. The caller picks the project's session
        // context, and a fresh one makes lookups fall back to the workspace.
        return new LocalProjectImplPro(host.workspace, projectContext, dir.resolve("p"))
            .getDataSourceRegistry().createDataSource(null, conf);
    }

    @Test
    void authHelpersThroughHost() throws Exception {
        SMSession session = SMAuthUtils.getPrimarySession(M, host.workspace);
        assertSame(primary, session);
        // The user id attribute is expected to resolve to the user.email value, a@x.
        assertEquals("a@x", SMAuthUtils.findAuthAttribute(session, FederatedAccessConstants.AUTH_ATTR_USERID));
        SMContextVariableResolver resolver = new SMContextVariableResolver(M, dataSource(new SMSessionContext()));
        // Names starting with auth. read the session's attribute map, names starting with
        // datasource. read the connection settings, and any other name comes back unchanged.
        assertEquals("blue", resolver.get("auth.team"));
        assertEquals("db.local", resolver.get("datasource.host"));
        assertEquals("sales", resolver.get("datasource.database"));
        assertEquals("other", resolver.get("other"));

        SMServerAPI api = new SMServerAPI();
        api.setServerVersion("25.1.4");
        // Versions compare part by part as numbers: 4 is less than 10, although the string 4 sorts
        // after 10.
        assertFalse(api.isServerVersionAtLeast("25.1.10"));
        assertTrue(api.isServerVersionAtLeast("25.1.4"));
        assertTrue(SMClientUtils.isServerLegacy(api, "25.1.10"));
        assertTrue(MSClientUtils.isServerLegacy(api, "25.1.10"));
        assertFalse(SMClientUtils.isServerLegacy(api, "25.1.4"));
        assertFalse(MSClientUtils.isServerLegacy(api, "25.1.4"));
        api.setServerVersion(null);
        // With no version known, SMClientUtils calls the server legacy and MSClientUtils does not.
        // Both return false when the API object itself is null.
        assertTrue(SMClientUtils.isServerLegacy(api, "25.1.4"));
        assertFalse(MSClientUtils.isServerLegacy(api, "25.1.4"));
        assertFalse(SMClientUtils.isServerLegacy(null, "25.1.4") || MSClientUtils.isServerLegacy(null, "25.1.4"));

        // 90 seconds added to 10:00 gives 10:01:30.
        assertEquals(LocalDateTime.of(2025, 1, 1, 10, 1, 30),
            new SMSingletonTask(SMSingletonTaskType.DEPLOYMENT_DOMAIN_REFRESH, LocalDateTime.of(2025, 1, 1, 10, 0), 90).getExpirationTime());
    }

    @Test
    void resolverMisses() throws Exception {
        SMContextVariableResolver resolver = new SMContextVariableResolver(M, dataSource(new SMSessionContext()));
        // A miss in either prefix returns the variable name unchanged, as does a prefix that only
        // starts like auth.
        assertEquals("auth.none", resolver.get("auth.none"));
        assertEquals("datasource.none", resolver.get("datasource.none"));
        assertEquals("authx.team", resolver.get("authx.team"));
        // For an object that is not a data source, neither auth nor datasource variables resolve,
        // yet construction does not fail.
        SMContextVariableResolver other = new SMContextVariableResolver(M, new org.jkiss.dbeaver.model.secret.DBSSecretObject() {});
        assertEquals("auth.team", other.get("auth.team"));
        assertEquals("datasource.host", other.get("datasource.host"));
    }

    @Test
    void sessionLookups() throws Exception {
        SMSessionContext projectContext = new SMSessionContext();
        LocalProjectImplPro project = new LocalProjectImplPro(host.workspace, projectContext, dir.resolve("p"));
        // A project whose own context has no session falls back to the workspace's primary
        // session.
        assertSame(primary, SMAuthUtils.findSessionPersistent(M, project));
        Session own = new Session();
        projectContext.setPrimaryAuthSpace(project.getWorkspace());
        projectContext.addSession(project.getWorkspace(), own);
        // Once the project context has its own session, that session wins, while getPrimarySession
        // below still returns the workspace's.
        assertSame(own, SMAuthUtils.findSessionPersistent(M, project));
        assertSame(primary, SMAuthUtils.getPrimarySession(M, project));

        LocalWorkspace bare = new LocalWorkspace(dir, new SMSessionContext());
        // No primary auth space throws, and a space with no session throws too.
        assertThrows(DBException.class, () -> SMAuthUtils.getPrimarySession(M, bare));
        bare.getAuthContext().setPrimaryAuthSpace(bare);
        assertThrows(DBException.class, () -> SMAuthUtils.getPrimarySession(M, bare));
        // Unlike getPrimarySession, findSessionPersistent returns null here instead of throwing.
        assertNull(SMAuthUtils.findSessionPersistent(M, new LocalProjectImplPro(bare, new SMSessionContext(), dir)));
        // The resolver constructor needs the primary session, so it throws on the bare workspace.
        assertThrows(DBException.class, () -> new SMContextVariableResolver(M,
            new LocalProjectImplPro(bare, new SMSessionContext(), dir).getDataSourceRegistry().createDataSource(null, new DBPConnectionConfiguration())));
        bare.getAuthContext().addSession(bare, new SMSession() {});
        // A session that is not persistent is not returned.
        assertNull(SMAuthUtils.findSessionPersistent(M, new LocalProjectImplPro(bare, new SMSessionContext(), dir)));

        Session two = new Session(info("a", "text"), info("b", Map.of("k", "1")), info("c", Map.of("k", "2")));
        // Info a holds plain text and is skipped, and the first map that has k wins, so the result
        // is 1, not 2.
        assertEquals("1", SMAuthUtils.findAuthAttribute(two, "k"));
        assertNull(SMAuthUtils.findAuthAttribute(new SMSession() {}, "k"));
        assertNull(SMAuthUtils.getCredentialsFromSession(two, "c"));
        Remote remote = new Remote(info("a", "text"), info("b", Map.of("k", "1")), info("c", Map.of("k", "2")));
        assertEquals(Map.of("k", "2"), SMAuthUtils.getCredentialsFromSession(remote, "c"));
        // Provider a's data is a string rather than a map, so no credentials come back.
        assertNull(SMAuthUtils.getCredentialsFromSession(remote, "a"));
        // A map without a user.attributes entry gives null.
        assertNull(SMAuthUtils.getCustomAuthAttributes(Map.of("user.email", "a@x")));
    }

    @Test
    void federatedCredentialUpdate() throws Exception {
        SMSessionAuthCredentials credentials = () -> true;
        app.federated = null;
        // With no federated adapter the update reports false.
        assertFalse(SMAuthUtils.updateSessionCredentialsFromSession(M, "ctx", "title", credentials));
        Object[] seen = new Object[3];
        app.federated = (monitor, type, title, creds) -> {
            seen[0] = type;
            seen[1] = title;
            seen[2] = creds;
            return true;
        };
        assertTrue(SMAuthUtils.updateSessionCredentialsFromSession(M, "ctx", "title", credentials));
        // The context type, title and credentials reach the provider unchanged and in that order.
        assertArrayEquals(new Object[] {"ctx", "title", credentials}, seen);
    }

    @Test
    void promptSelection() {
        // Provider one has the single profile p, while two has profiles x and y and the custom
        // configuration cc.
        SMAuthProviderDescriptor one = new SMAuthProviderDescriptor("one", List.of(new SMAuthCredentialsProfile("p")), null);
        SMAuthProviderDescriptor two = new SMAuthProviderDescriptor("two",
            List.of(new SMAuthCredentialsProfile("x"), new SMAuthCredentialsProfile("y")),
            List.of(new SMAuthProviderCustomConfiguration("cc")));
        // Provider one starts out selected by id.
        SMAuthPromptConfiguration prompt = new SMAuthPromptConfiguration(null, new SMAuthProviderDescriptor[] {one, two}, "one", Map.of());
        prompt.setSelectedProfileId("y");
        assertSame(one, prompt.getSelectedProvider());
        // Profile y does not exist in provider one, yet the test expects one's profile p to be
        // reported.
        assertEquals("p", prompt.getSelectedProfile().getId());
        prompt.setSelectedProviderId("two");
        // After the switch, the stored profile id y now matches one of provider two's profiles.
        assertEquals("y", prompt.getSelectedProfile().getId());
        prompt.setSelectedProfileId("z");
        // An id that provider two does not have gives no profile.
        assertNull(prompt.getSelectedProfile());
        prompt.setSelectedProviderId("none");
        assertNull(prompt.getSelectedProvider());
        assertNull(prompt.getSelectedProfile());
        assertNull(prompt.getSelectedCustomConfiguration());
        prompt.setSelectedConfigurationId("cc");
        // cc is expected to be found even though no provider is selected at this point.
        assertEquals("cc", prompt.getSelectedCustomConfiguration().getId());
    }
}
