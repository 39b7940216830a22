/*
 * Checks the OAuth helpers and the scope registry against an example host that loads a plugin
 * descriptor listing two scope providers. The first provider's constructor throws, so the registry
 * has to skip it and still load the second. The Workspace subclass supplies the client origin and
 * the security controller. Tests reassign these fields to cover a missing trailing slash and a
 * controller that is not a token collector. A plain LocalWorkspace, which has neither provider,
 * covers the failure cases.
 */
package com.renritor.model.db.oauth;

import com.renritor.example.ExampleHost;
import com.renritor.model.auth.SMOAuthExternalTokenCollector;
import com.renritor.model.auth.SMOriginProvider;
import com.renritor.model.auth.oauth.OAuthScope;
import com.renritor.model.auth.oauth.OAuthScopeProvider;
import com.renritor.model.auth.oauth.OAuthScopeRegistry;
import com.renritor.model.security.SMControllerProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMSessionContext;
import org.jkiss.dbeaver.model.security.SMController;
import org.jkiss.dbeaver.registry.LocalWorkspace;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class DBOAuthUtilsTest {
    /**
     * Both scopes belong to the "sql" group and only "read" carries true as its third argument,
     * which is the one the test expects back from getDefaultScopes.
     */
    public static class SqlScopes implements OAuthScopeProvider {
        public List<OAuthScope> getScopes() {
            return List.of(new OAuthScope("sql", "read", true), new OAuthScope("sql", "write", false));
        }
    }

    /**
     * Because instantiation fails, none of this provider's "bad" scopes should reach the registry;
     * getScopes is never reached.
     */
    public static class Broken implements OAuthScopeProvider {
        public Broken() {
            throw new IllegalStateException("broken provider");
        }

        public List<OAuthScope> getScopes() {
            return List.of(new OAuthScope("bad", "x", true));
        }
    }

    /**
     * createOAuthState returns the fixed "st1", which DBOAuthUtils.createOAuthState is expected to
     * pass through unchanged; the other two methods do nothing.
     */
    static class Collector implements SMController, SMOAuthExternalTokenCollector {
        public String createOAuthState() {
            return "st1";
        }

        public String getOAuthAccessToken(String state) {
            return null;
        }

        public void saveOAuthAccessToken(String state, String accessToken, String refreshToken) {
        }
    }

    /**
     * origin and controller are package-visible mutable fields, so a test can build another
     * instance and change what the helpers see.
     */
    static class Workspace extends LocalWorkspace implements SMOriginProvider, SMControllerProvider {
        /**
         * Ends with a slash; the second test drops it and expects the same redirect URI, so the
         * join adds no double slash.
         */
        String origin = "https://app.example.test/";
        SMController controller = new Collector();

        Workspace(Path folder) {
            super(folder, new SMSessionContext());
        }

        public String getClientOrigin() {
            return origin;
        }

        public SMController getSecurityController() {
            return controller;
        }
    }

    @TempDir
    static Path dir;
    static Workspace workspace;

    @BeforeAll
    static void start() throws Exception {
        Path plugin = Files.createDirectories(dir.resolve("test.oauth"));
        String name = DBOAuthUtilsTest.class.getName();
        // %1$s is the test class's binary name, so "$Broken" and "$SqlScopes" name the nested
        // classes the way a class loader resolves them; Broken is listed first.
        Files.writeString(plugin.resolve("plugin.xml"), """
            <plugin>
                <extension point="com.renritor.oauth.scopeProvider"><provider class="%1$s$Broken"/></extension>
                <extension point="com.renritor.oauth.scopeProvider"><provider class="%1$s$SqlScopes"/></extension>
            </plugin>""".formatted(name));
        workspace = new Workspace(dir);
        new ExampleHost(new ExampleHost.ExampleApplication(dir, List.of()), workspace).loadPlugins(plugin);
    }

    @Test
    void oauthHelpersThroughHost() throws Exception {
        // The callback path has no leading slash; getRedirectUri appends it to the origin.
        assertEquals("api/oauth/callback", DBOAuthUtils.buildOAuthCallbackURL());
        assertEquals("https://app.example.test/api/oauth/callback", DBOAuthUtils.getRedirectUri(workspace));
        assertEquals("st1", DBOAuthUtils.createOAuthState(workspace));
        assertEquals("oauth-code-st1", DBOAuthUtils.getStateAttributeName("st1"));

        OAuthScopeRegistry registry = OAuthScopeRegistry.getInstance();
        // fullName joins group and name with a colon, and the result keeps the provider's list
        // order.
        assertEquals(List.of("sql:read", "sql:write"), registry.getAllScopes().stream().map(OAuthScope::fullName).toList());
        assertEquals(List.of(new OAuthScope("sql", "read", true)), registry.getDefaultScopes());
        // Looking up "SQL" returns both "sql" scopes, so the test expects group lookup to ignore
        // case.
        assertEquals(2, registry.getScopes("SQL").size());
        assertTrue(registry.getScopes("bad").isEmpty());
    }

    @Test
    void redirectAndStateRules() throws Exception {
        Workspace other = new Workspace(dir);
        other.origin = "https://app.example.test";
        assertEquals("https://app.example.test/api/oauth/callback", DBOAuthUtils.getRedirectUri(other));
        // This anonymous controller implements SMController only, not
        // SMOAuthExternalTokenCollector, and state creation then yields null instead of failing.
        other.controller = new SMController() {};
        assertNull(DBOAuthUtils.createOAuthState(other));
        // A plain LocalWorkspace gives null from createOAuthState, but getRedirectUri throws
        // DBException because it has no origin to build on.
        LocalWorkspace plain = new LocalWorkspace(dir, new SMSessionContext());
        assertNull(DBOAuthUtils.createOAuthState(plain));
        assertThrows(DBException.class, () -> DBOAuthUtils.getRedirectUri(plain));
    }
}
