/*
 * Builds the custom trust store once per class from certificate files, plugin-declared
 * certificates and the JVM's CA set. The tests then check listing, adding, removing, key sizes and
 * store id resolution. start() makes the certificates with keytool, lays out files that should and
 * shouldn't be imported, serves one over loopback HTTP, loads two plugins and initializes the
 * controller singleton. All tests share the controller, the host and the store, so entries added
 * by one test, such as mine-2 or solo, remain for the others.
 */
package com.renritor.model.security.truststore;

import com.renritor.example.ExampleHost;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMSessionContext;
import org.jkiss.dbeaver.model.impl.preferences.SimplePreferenceStore;
import org.jkiss.dbeaver.registry.LocalWorkspace;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class LocalTrustStoreControllerTest {

    static final LocalTrustStoreController controller = LocalTrustStoreController.INSTANCE;
    /**
     * Static so that one temporary directory serves start() and every test.
     */
    @TempDir
    static Path dir;
    static Path workspace, root, ca, two;
    static ExampleHost host;
    static HttpServer server;

    // A certificate made by keytool in PEM form (or DER when der is set).
    static byte[] cert(String alias, boolean der, String... keyArgs) throws Exception {
        // Every call adds a new alias to this one keystore, so each caller passes an alias not
        // used before.
        Path ks = dir.resolve("made.p12");
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
            "-genkeypair", "-keystore", ks.toString(), "-storepass", "secret", "-alias", alias, "-dname", "CN=" + alias));
        command.addAll(List.of(keyArgs));
        // keytool must exit with code 0; its output is discarded.
        assertEquals(0, new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
        byte[] encoded = KeyStore.getInstance(ks.toFile(), "secret".toCharArray()).getCertificate(alias).getEncoded();
        // MIME Base64 breaks lines at 76 characters, the usual PEM layout.
        return der ? encoded : ("-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(encoded) + "\n-----END CERTIFICATE-----\n").getBytes();
    }

    static Path write(Path file, byte[]... parts) throws Exception {
        Files.createDirectories(file.getParent());
        // Truncates first, then appends each part, so one file can hold several certificates back
        // to back.
        Files.write(file, new byte[0]);
        for (byte[] part : parts) {
            Files.write(file, part, StandardOpenOption.APPEND);
        }
        return file;
    }

    static Path plugin(String id, String url) throws Exception {
        // Declares a certificate extension with a local folder and a URL, and returns the plugin
        // directory.
        return write(dir.resolve(id).resolve("plugin.xml"), ("<plugin><extension point=\"com.renritor.extendedCertificates\">"
            + "<certificate localFolder=\"extended-ca\" url=\"" + url + "\"/></extension></plugin>").getBytes()).getParent();
    }

    @BeforeAll
    static void start() throws Exception {
        workspace = Files.createDirectories(dir.resolve("workspace"));
        root = dir.resolve("certs");
        byte[] rsa = cert("ca", false, "-keyalg", "RSA", "-keysize", "2048");
        // This root is handed to the application below, and the files under custom-certs and
        // custom are the import candidates.
        ca = write(root.resolve("custom-certs/ca.pem"), rsa);
        // Starts ten days ago and lasts one day, so it has expired and is expected to list as
        // invalid.
        write(root.resolve("custom-certs/old.pem"), cert("old", false, "-keyalg", "EC", "-startdate", "-10d", "-validity", "1"));
        // Two certificates in one file are expected as two.pem-1 and two.pem-2.
        two = write(root.resolve("custom/two.pem"), cert("a", false, "-keyalg", "EC"), cert("b", false, "-keyalg", "EC"));
        // A hidden file, a DER file, a directory named like a PEM file and a symlink named link.0:
        // of these, the expected alias set contains only link.0.
        write(root.resolve("custom/.hidden.pem"), rsa);
        write(root.resolve("custom/one.der"), cert("der", true, "-keyalg", "EC"));
        Files.createDirectories(root.resolve("custom/folder.pem"));
        Files.createSymbolicLink(root.resolve("custom/link.0"), ca);

        // secp384r1 gives the 384-bit key asserted later.
        byte[] web = cert("web", false, "-keyalg", "EC", "-groupname", "secp384r1");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/web.pem", exchange -> {
            exchange.sendResponseHeaders(200, web.length);
            exchange.getResponseBody().write(web);
            exchange.close();
        });
        server.start();
        String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        // The server has no handler under /gone, yet bundle.pem is still expected among the
        // imports; the bundle carries its own copy under tls.
        Path bundle = plugin("ext.bundle", base + "/gone/bundle.pem");
        write(bundle.resolve("tls/bundle.pem"), cert("bundle", false, "-keyalg", "EC"));
        // The manifest makes this directory a bundle named ext.bundle; ext.web has no manifest.
        write(bundle.resolve("META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: ext.bundle\n".getBytes());

        // Reads the property name from the controller's private constant and sets it to false
        // before initialization.
        Field systemCerts = LocalTrustStoreController.class.getDeclaredField("SYSTEM_PROPERTY_USE_SYSTEM_CERTS");
        systemCerts.setAccessible(true);
        System.setProperty((String) systemCerts.get(null), "false");
        host = new ExampleHost(new ExampleHost.ExampleApplication(workspace, List.of(root)), new LocalWorkspace(workspace, new SMSessionContext()));
        host.loadPlugins(plugin("ext.web", base + "/web.pem"), bundle);
        // Custom store and extended CA loading must be switched on before initializeTrustStore
        // reads them.
        host.preferences.setValue("security.truststore.custom", "true");
        host.preferences.setValue("security.truststore.load.extended.ca", "true");
        controller.initializeTrustStore(host.application);
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    /**
     * Keyed by alias. Collectors.toMap throws IllegalStateException on a duplicate alias, so two
     * entries with the same alias fail the test.
     */
    static Map<String, CertDescriptor> list() throws DBException {
        return controller.getCertificates(controller.getTrustStoreInstance("Custom")).stream()
            .collect(Collectors.toMap(CertDescriptor::getAlias, Function.identity()));
    }

    @Test
    void buildsListsChangesAndSwitchesToTheStore() throws Exception {
        Path file = workspace.resolve(".metadata").resolve(LocalTrustStoreController.JKS_TRUST_STORE_FILE_NAME);
        assertTrue(Files.isRegularFile(file));
        assertEquals(file.toString(), System.getProperty("javax.net.ssl.trustStore"));
        assertEquals("jks", System.getProperty("javax.net.ssl.trustStoreType"));
        assertEquals("Custom", host.preferences.getString("security.truststore.id"));

        Map<String, CertDescriptor> certs = list();
        // The JVM's CA certificates carry their own prefix, java-ca-auto-imported-, distinct from
        // the file imports.
        assertTrue(certs.keySet().stream().filter(a -> a.startsWith("java-ca-auto-imported-")).count() > 50);
        for (String alias : List.of("ca.pem", "two.pem-1", "two.pem-2", "web.pem", "bundle.pem")) {
            assertTrue(certs.get("auto-imported-" + alias).isValid(), alias);
        }
        CertDescriptor ca = certs.get("auto-imported-ca.pem");
        assertEquals(2048, ca.getKeySize());
        assertEquals("SHA384withRSA", ca.getType());
        assertEquals(384, certs.get("auto-imported-web.pem").getKeySize());
        assertFalse(certs.get("auto-imported-old.pem").isValid());

        // Two certificates under one alias prefix get -1 and -2, and removal takes the full
        // suffixed alias.
        assertEquals(2, controller.addCertificates("Custom", controller.getTrustStoreInstance("Custom"), "mine", two).size());
        controller.removeCertificate("Custom", controller.getTrustStoreInstance("Custom"), "mine-1");
        certs = list();
        assertFalse(certs.containsKey("mine-1"));
        assertTrue(certs.containsKey("mine-2"));
        // a restart keeps the certificates added by hand
        controller.initializeTrustStore(host.application);
        assertTrue(list().containsKey("mine-2"));

        // With the properties cleared, changeTrustStoreIfNeeded must point them at the store file
        // again.
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStoreType");
        controller.changeTrustStoreIfNeeded();
        assertEquals(file.toString(), System.getProperty("javax.net.ssl.trustStore"));
    }

    @Test
    void keepsTheAliasOfOneCertificateAndAddsNoneFromAnEmptyFile() throws Exception {
        KeyStore store = controller.getTrustStoreInstance("Custom");
        // A file with one certificate keeps the alias as given, without a -1 suffix.
        assertEquals(1, controller.addCertificates("Custom", store, "solo", ca).size());
        assertEquals(0, controller.addCertificates("Custom", store, "none", write(dir.resolve("empty.pem"), new byte[0])).size());
        // Unparseable content throws and leaves no alias behind, as checked below.
        assertThrows(DBException.class, () -> controller.addCertificates("Custom", store, "bad", write(dir.resolve("bad.pem"), "x".getBytes())));
        Set<String> aliases = list().keySet();
        assertTrue(aliases.contains("solo"));
        assertFalse(aliases.contains("solo-1") || aliases.contains("none") || aliases.contains("none-1") || aliases.contains("bad"));
    }

    @Test
    void importsOnlySupportedVisibleFilesAndNoSystemCertificates() throws Exception {
        // The prefix filter leaves out java-ca-auto-imported- entries, which don't start with
        // auto-imported-. Here one.der, .hidden.pem and folder.pem are absent, while link.0 is
        // present.
        assertEquals(Set.of("ca.pem", "old.pem", "two.pem-1", "two.pem-2", "link.0", "web.pem", "bundle.pem"),
            list().keySet().stream().filter(a -> a.startsWith("auto-imported-"))
                .map(a -> a.substring("auto-imported-".length())).collect(Collectors.toSet()));
    }

    @Test
    void measuresKeySizes() throws Exception {
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA"), ec = KeyPairGenerator.getInstance("EC");
        rsa.initialize(1024);
        ec.initialize(new ECGenParameterSpec("secp521r1"));
        assertEquals(1024, CertDescriptor.getKeyLength(rsa.generateKeyPair().getPublic()));
        assertEquals(521, CertDescriptor.getKeyLength(ec.generateKeyPair().getPublic()));
        // DSA without initialize uses the provider's default size, which is expected to be 2048;
        // Ed25519 has no length here and gives -1.
        assertEquals(2048, CertDescriptor.getKeyLength(KeyPairGenerator.getInstance("DSA").generateKeyPair().getPublic()));
        assertEquals(-1, CertDescriptor.getKeyLength(KeyPairGenerator.getInstance("Ed25519").generateKeyPair().getPublic()));
    }

    @Test
    void resolvesStoreIdsAndRejectsAnUnknownOne() throws Exception {
        SimplePreferenceStore preferences = new SimplePreferenceStore();
        // With empty preferences the id resolves to CA, and the resolved id is written back into
        // the preferences.
        assertEquals("CA", controller.resolveKeyStoreIdFromPreferenceStore(preferences));
        assertEquals("CA", preferences.getString("security.truststore.id"));
        preferences = new SimplePreferenceStore(Map.of("connections.useWinTrustStoreType", "true"));
        assertEquals("Windows", controller.resolveKeyStoreIdFromPreferenceStore(preferences));
        // An unknown id is returned unchecked when the custom store is on; only using it fails.
        preferences = new SimplePreferenceStore(Map.of("security.truststore.id", "Nope", "security.truststore.custom", "true"));
        assertEquals("Nope", controller.resolveKeyStoreIdFromPreferenceStore(preferences));

        KeyStore store = controller.getTrustStoreInstance("Custom");
        // Each call naming the unknown id fails with the same message, and the store passed in
        // keeps its entries and gains none.
        for (Executable call : List.<Executable>of(
            () -> controller.getTrustStoreInstance("Nope"),
            () -> controller.removeCertificate("Nope", store, "auto-imported-ca.pem"),
            () -> controller.addCertificates("Nope", store, "x", ca))) {
            assertEquals("KeyStore with id 'Nope' not found", assertThrows(DBException.class, call).getMessage());
        }
        assertTrue(store.containsAlias("auto-imported-ca.pem"));
        assertFalse(list().containsKey("x"));
    }
}
