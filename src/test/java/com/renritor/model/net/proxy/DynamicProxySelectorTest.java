/*
 * Checks the proxy selector the host installs over the JVM default. For a host with a registered
 * connecting data source whose dynamic proxy handler is enabled, it answers with that handler's
 * proxy; otherwise it defers to the parent selector it wraps. install() sets the parent as default
 * before adapting, so the new selector wraps it, then installs the new one. connecting() registers
 * a data source under db.example.test, replacing the earlier one, so each call changes what the
 * next select returns. main runs the same steps in a child JVM so that its environment variables
 * can be controlled.
 */
package com.renritor.model.net.proxy;

import static org.junit.jupiter.api.Assertions.*;

import com.renritor.example.ExampleHost;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.Adapters;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.net.DBWHandlerType;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.runtime.net.GlobalProxySelector;
import org.junit.jupiter.api.Test;

class DynamicProxySelectorTest {
    /**
     * The host name is the one the data source is registered under in connecting().
     */
    static final URI DB = URI.create("http://db.example.test:5432/");
    static final List<Proxy> PARENT = proxy(Proxy.Type.HTTP, "parent.example.test", 3128);
    /**
     * Same host and port that connecting() gives the handler, so an equal list proves the
     * handler's settings were used.
     */
    static final List<Proxy> SOCKS = proxy(Proxy.Type.SOCKS, "socks.example.test", 1081);

    static List<Proxy> proxy(Proxy.Type type, String host, int port) {
        // Unresolved, so no DNS lookup happens and equality compares only the host name and port.
        return List.of(new Proxy(type, InetSocketAddress.createUnresolved(host, port)));
    }

    /** The host's part: it asks its adapter manager for a selector over the JVM's one and installs it. */
    static ProxySelector install(ProxySelector parent) throws Exception {
        ExampleHost host = ExampleHost.start(Files.createTempDirectory("proxy"));
        // Order matters: the adapter takes the current default as its parent, so setting the
        // parent first decides what the selector falls back to.
        ProxySelector.setDefault(parent);
        ProxySelector selector = Adapters.adapt(host.platform, ProxySelector.class);
        ProxySelector.setDefault(selector);
        return selector;
    }

    /** A data source connecting to db.example.test with these dynamic proxy settings (none when null). */
    static void connecting(Boolean enabled, Object... properties) {
        DBPConnectionConfiguration connection = new DBPConnectionConfiguration();
        if (enabled != null) {
            DBWHandlerConfiguration handler = new DBWHandlerConfiguration(
                DynamicProxyHandler.DYNAMIC_PROXY_HANDLER_ID, DBWHandlerType.PROXY, DynamicProxyHandler::new);
            handler.setEnabled(enabled);
            handler.setProperty("host", "socks.example.test");
            handler.setProperty("port", 1081);
            // Extra properties come as name, value pairs and override the defaults above; for
            // example, "host", null clears the host.
            for (int i = 0; i < properties.length; i += 2) {
                handler.setProperty((String) properties[i], properties[i + 1]);
            }
            connection.updateHandler(handler);
        }
        GlobalProxySelector.registerConnectingDataSource("db.example.test",
            new DataSourceDescriptor(null, null, null, "db", null, null, connection));
    }

    /** Run in a child JVM whose environment sets http_proxy. */
    public static void main(String[] args) throws Exception {
        ProxySelector selector = install(ProxySelector.getDefault());
        // The = prefix lets the parent process pick these lines out of the child's merged stdout
        // and stderr.
        System.out.println("=" + selector.select(DB));
        connecting(true, DynamicProxyHandler.PROP_PAC_ENABLED, true, DynamicProxyHandler.PROP_STRAT_ENVIRONMENT, true);
        System.out.println("=" + selector.select(DB));
        connecting(true, DynamicProxyHandler.PROP_PAC_ENABLED, true);
        System.out.println("=" + selector.select(DB));
    }

    @Test
    void hostInstallsTheSelector() throws Exception {
        ProxySelector selector = install(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return PARENT;
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        assertInstanceOf(DynamicProxySelector.class, selector);
        assertSame(selector, ProxySelector.getDefault());
        connecting(true);
        // localhost has no registered data source, so the parent answers.
        assertEquals(PARENT, selector.select(URI.create("http://localhost:8080")));
        assertEquals(SOCKS, selector.select(DB));
        // A disabled handler, no handler at all, and a handler without a host each fall back to
        // the parent.
        connecting(false);
        assertEquals(PARENT, selector.select(DB));
        connecting(null);
        assertEquals(PARENT, selector.select(DB));
        connecting(true, "host", null);
        assertEquals(PARENT, selector.select(DB));
        // PAC on with no strategy flag: the Java strategy alone, from the system properties.
        System.setProperty("http.proxyHost", "java.example.test");
        try {
            connecting(true, DynamicProxyHandler.PROP_PAC_ENABLED, true);
            // With only http.proxyHost set, the expected port is 80.
            assertEquals(proxy(Proxy.Type.HTTP, "java.example.test", 80), selector.select(DB));
        } finally {
            // Cleared in finally so that later selections in this JVM don't see the property.
            System.clearProperty("http.proxyHost");
        }
        // while another thread is inside its data source lookup
        CountDownLatch entered = new CountDownLatch(1), release = new CountDownLatch(1);
        // This data source blocks inside its configuration lookup until released, holding the slow
        // thread there.
        GlobalProxySelector.registerConnectingDataSource("slow.example.test", new DataSourceDescriptor(null, null, null, "slow", null, null, new DBPConnectionConfiguration()) {
            public DBPConnectionConfiguration getActualConnectionConfiguration() {
                entered.countDown();
                // assertDoesNotThrow turns await's checked InterruptedException into a test
                // failure.
                assertDoesNotThrow(() -> release.await());
                return super.getActualConnectionConfiguration();
            }
        });
        Thread slow = new Thread(() -> selector.select(URI.create("http://slow.example.test/")));
        slow.start();
        // Waits until the slow thread is inside the lookup before selecting for another host.
        entered.await();
        connecting(true);
        // Must return while the slow lookup is still blocked; if selections for different hosts
        // ran one at a time, this call would hang.
        assertEquals(SOCKS, selector.select(DB));
        release.countDown();
        slow.join();
        GlobalProxySelector.unregisterConnectingDataSource("db.example.test");
        // Once unregistered, the same host goes back to the parent.
        assertEquals(PARENT, selector.select(DB));
    }

    @Test
    void environmentProxy() throws Exception {
        ProcessBuilder child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "-cp", System.getProperty("java.class.path"), DynamicProxySelectorTest.class.getName());
        // Drops every inherited variable whose name contains proxy in any case, so the child sees
        // only the http_proxy set below.
        child.environment().keySet().removeIf(name -> name.toLowerCase().contains("proxy"));
        child.environment().put("http_proxy", "http://proxy.example.test:3128");
        Process process = child.redirectErrorStream(true).start();
        // Reads to end of stream before waitFor, so a full output pipe cannot block the child.
        List<String> lines = process.inputReader().lines().filter(l -> l.startsWith("=")).toList();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        String env = "=" + proxy(Proxy.Type.HTTP, "proxy.example.test", 3128);
        // No data source and a parent with no proxy: the default search; PAC with the environment
        // flag; PAC without it: the data source's own SOCKS proxy.
        assertEquals(List.of(env, env, "=" + SOCKS), lines);
    }
}
