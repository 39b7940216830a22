/*
 * Drives the Kubernetes tunnel and its listing helpers against a stub kubectl that answers from a
 * plain-text cluster description in a temporary directory. start() runs once per class: it starts
 * the example host, opens a loopback echo server and writes the cluster file. The service port in
 * that file is the echo server's, so a forwarded connection lands on the echo server. Each test
 * builds handler settings through config(), which also points the kubectl preference back at the
 * stub, because buildsArguments swaps in echo to see the raw argument list. All tests share the
 * host, the cluster file and the echo server.
 */
package com.renritor.model.net.k8s;

import static org.junit.jupiter.api.Assertions.*;

import com.renritor.example.ExampleHost;
import com.renritor.model.datasource.DataSourceDescriptorPro;
import com.renritor.model.project.LocalProjectImplPro;
import com.renritor.model.net.k8s.comand.K8sCommandExecutionResult;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.net.DBWHandlerType;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceProviderDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.jkiss.dbeaver.registry.driver.SocketDataSourceProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class K8STunnelTest {
    /**
     * No-op progress monitor passed to every call under test.
     */
    static final DBRProgressMonitor M = new VoidProgressMonitor();
    /**
     * Resolved against the working directory when the class loads, so the stub script must sit
     * under stubs/kubectl there.
     */
    static final String KUBECTL = Path.of("stubs/kubectl/kubectl").toAbsolutePath().toString();
    static ExampleHost host;
    static ServerSocket echo;
    static String cluster;
    static Path dir;

    @BeforeAll
    static void start() throws Exception {
        dir = Files.createTempDirectory("k8s");
        host = ExampleHost.start(dir);
        // Port 0 picks a free ephemeral port, and binding to loopback keeps the server reachable
        // only from this machine.
        echo = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread.ofVirtual().start(() -> {
            // Accept loop: each connection gets its own virtual thread. That thread copies
            // everything it reads back to the client until the client shuts its output, then
            // closes the socket.
            while (true) {
                try {
                    Socket s = echo.accept();
                    Thread.ofVirtual().start(() -> {
                        try (s) {
                            s.getInputStream().transferTo(s.getOutputStream());
                        } catch (Exception e) {
                            // the client has gone
                        }
                    });
                } catch (Exception e) {
                    // Any accept failure, such as the server socket being closed, ends the loop
                    // instead of spinning on the error.
                    return;
                }
            }
        });
        // Passed to kubectl as --kubeconfig, as buildsArguments shows. The expected listings in
        // the tests follow these entries, e.g. context dev maps to cluster local and namespace
        // shop.
        cluster = Files.writeString(dir.resolve("cluster"), """
            current-context: dev
            context: dev cluster=local namespace=shop
            context: ops cluster=remote
            namespace: default cluster=local
            namespace: shop cluster=local
            namespace: kube-system cluster=remote
            pod: db-0 cluster=local namespace=shop port=5432
            service: db cluster=local namespace=shop port=%d
            deployment: web cluster=local namespace=shop port=8080
            pod: proxy cluster=remote port=3128
            forbidden: deployments cluster=remote
            """.formatted(echo.getLocalPort())).toString();
    }

    /**
     * With a null context the expected listings are those of current-context dev: namespaces
     * default and shop, and the resources of namespace shop.
     */
    static DBWHandlerConfiguration config(String context, String namespace) {
        // Reset on each call because buildsArguments replaces the path with echo in the shared
        // preferences.
        host.preferences.setValue("kubectlPath", KUBECTL);
        DBWHandlerConfiguration c = new DBWHandlerConfiguration("k8s", DBWHandlerType.TUNNEL, K8STunnelImpl::new);
        c.setEnabled(true);
        c.setProperty("config", cluster);
        c.setProperty("context", context);
        c.setProperty("namespace", namespace);
        return c;
    }

    /**
     * Flattens each resource to "Title name port", e.g. "Service db 40000" when the echo server
     * got port 40000.
     */
    static List<String> items(K8SServiceInfo info) {
        return info.getK8sInfoItems().stream()
            .map(i -> i.resourceType().getTitle() + " " + i.svcName() + " " + i.portInfo().port()).toList();
    }

    @Test
    void listsThroughKubectlAndForwardsAPort() throws Exception {
        DBWHandlerConfiguration c = config(null, null);
        // Contexts come back in file order. Namespaces are listed only for the context's cluster,
        // so ops sees kube-system even though its namespace property is shop.
        assertEquals(List.of("dev", "ops"), K8SContextInfo.getContextInfo(M, c).getContexts());
        assertEquals(List.of("default", "shop"), K8SNamespaceInfo.getNamespaceInfo(M, c).getNamespaces());
        assertEquals(List.of("kube-system"), K8SNamespaceInfo.getNamespaceInfo(M, config("ops", "shop")).getNamespaces());
        int port = echo.getLocalPort();
        // Pods come first, then services, then deployments, each limited to namespace shop of
        // context dev.
        assertEquals(List.of("Pod db-0 5432", "Service db " + port, "Deployment web 8080"), items(K8SServiceInfo.getResourceInfo(M, c)));
        assertEquals(List.of(), items(K8SServiceInfo.getResourceInfo(M, config("dev", "kube-system"))));

        // The tunnel targets the service whose port is the echo server's, so the round trip below
        // only succeeds through the forward.
        c.setProperty("resource", "svc/db");
        DBPConnectionConfiguration conn = new DBPConnectionConfiguration();
        // The in-cluster host name does not resolve locally, so connecting has to replace it.
        conn.setHostName("db.shop.svc.cluster.local");
        conn.setHostPort(String.valueOf(port));
        conn.updateHandler(c);
        DBPDataSourceRegistry registry = new LocalProjectImplPro(host.workspace, host.sessionContext, dir.resolve("p")).getDataSourceRegistry();
        DriverDescriptor driver = new DriverDescriptor(new DataSourceProviderDescriptor(new SocketDataSourceProvider()), "socket");
        DataSourceDescriptorPro dataSource = (DataSourceDescriptorPro) registry.createDataSource(driver, conn);
        // Connecting starts kubectl port-forward and rewrites the actual configuration to
        // localhost and a local port, which must differ from the remote one.
        assertTrue(dataSource.connect(M, true, false));
        DBPConnectionConfiguration moved = dataSource.getActualConnectionConfiguration();
        assertEquals("localhost", moved.getHostName());
        int local = Integer.parseInt(moved.getHostPort());
        assertNotEquals(port, local);
        assertTrue(dataSource.getDataSource().toString().endsWith(":" + local), dataSource.getDataSource().toString());
        // Ping through the tunnel: shutdownOutput sends end of stream, so the echo copy finishes
        // and readAllBytes returns. The 10 s timeout turns a stuck tunnel into a failure instead
        // of a hang.
        try (Socket s = new Socket("localhost", local)) {
            s.setSoTimeout(10000);
            s.getOutputStream().write("ping".getBytes());
            s.shutdownOutput();
            assertEquals("ping", new String(s.getInputStream().readAllBytes()));
        }
        // Expects the port-forward process to be the only live child of this JVM, so a process
        // left running by another test would break the count.
        List<ProcessHandle> kubectl = ProcessHandle.current().children().filter(ProcessHandle::isAlive).toList();
        assertEquals(1, kubectl.size());
        assertTrue(dataSource.disconnect(M));
        // Disconnect must end kubectl within 10 seconds; otherwise get throws TimeoutException.
        kubectl.getFirst().onExit().get(10, TimeUnit.SECONDS);
        assertFalse(kubectl.getFirst().isAlive());
    }

    @Test
    void buildsArguments() throws Exception {
        DBWHandlerConfiguration c = config("ops", "shop");
        // With echo as the executable, the output is the argument list kubectl would have
        // received, followed by a newline.
        host.preferences.setValue("kubectlPath", "echo");
        String flags = " --kubeconfig " + cluster;
        // Argument order is the command, then --kubeconfig, --context and --namespace. Passing
        // true, as on the next line, drops context and namespace but keeps the config file.
        assertEquals("get ns" + flags + " --context ops --namespace shop\n", KubeCtrlExecutor.executeCommand(M, c, false, "get", "ns"));
        assertEquals("config get-contexts" + flags + "\n", KubeCtrlExecutor.executeCommand(M, c, true, "config", "get-contexts"));
        c.setProperty("remotePort", "5432");
        c.setProperty("resource", "pod/db-0");
        // Port-forward arguments are the resource, then local:remote (e.g. 1234:5432), ahead of
        // the shared flags.
        Process p = new K8STunnelImpl().createTunnelProcess(M, c, null, 1234);
        assertEquals("port-forward pod/db-0 1234:5432" + flags + " --context ops --namespace shop\n",
            new String(p.getInputStream().readAllBytes()));
        // With context and namespace both set to default and no config, the expected output has no
        // flags at all.
        c.setProperty("context", "default");
        c.setProperty("namespace", "default");
        c.setProperty("config", null);
        assertEquals("get ns\n", KubeCtrlExecutor.executeCommand(M, c, false, "get", "ns"));
    }

    @Test
    void parsesTables() {
        // The first line is taken as a header even without header words, so "  a  x" is dropped. A
        // leading * marks the current context, and blank or whitespace-only lines are skipped.
        assertEquals(List.of("dev", "ops"), K8SContextInfo.getContextInfo("CURRENT NAME\n*  dev  local\n   ops  remote\n\n  \n").getContexts());
        assertEquals(List.of("b"), K8SContextInfo.getContextInfo("  a  x\n  b  y").getContexts());
        // The header is skipped, indentation is trimmed, and a line with a single column such as
        // lonely is dropped.
        assertEquals(List.of("shop", "kube-system"),
            new K8SNamespaceInfo(null, "NAME STATUS\n\nshop   Active\n  kube-system  Active\nlonely\n").getNamespaces());
        K8SServiceInfo info = new K8SServiceInfo(null, List.of(
            new K8sCommandExecutionResult(K8SResourceType.POD, "      \n  db-0   5432  <none>\n\napi  <none>  <none>\n"),
            new K8sCommandExecutionResult(K8SResourceType.SERVICE, "\ndb  80  <none>\n")));
        assertEquals(List.of("Pod db-0 5432", "Pod api 0", "Service db 80"), items(info));
    }

    @Test
    void failures() throws Exception {
        // Deployments are forbidden in the ops cluster: the other listings still count.
        assertEquals(List.of("Pod proxy 3128"), items(K8SServiceInfo.getResourceInfo(M, config("ops", null))));
        // An unknown context fails the whole listing, and the DBException wraps a cause carrying
        // kubectl's own error text.
        DBException e = assertThrows(DBException.class, () -> K8SServiceInfo.getResourceInfo(M, config("nope", null)));
        assertTrue(e.getCause().getMessage().contains("context \"nope\" does not exist"), e.getCause().getMessage());
        assertThrows(DBException.class, () -> K8SNamespaceInfo.getNamespaceInfo(M, config("nope", null)));

        DBWHandlerConfiguration c = config(null, null);
        // A missing service makes the stub kubectl exit with code 1, which initializeHandler
        // reports as a DBException.
        c.setProperty("resource", "svc/gone");
        c.setProperty("host", "db.shop.svc");
        c.setProperty("port", 5432);
        K8STunnelImpl tunnel = (K8STunnelImpl) c.createHandler();
        DBPConnectionConfiguration conn = new DBPConnectionConfiguration();
        conn.setHostPort("5432");
        e = assertThrows(DBException.class, () -> tunnel.initializeHandler(M, c, conn));
        assertTrue(e.getMessage().contains("ended with code 1"), e.getMessage());
        // matchesParameters compares against the host and port properties exactly, and still
        // answers after initialization failed. A different port, or only the first label of the
        // host, gives false.
        assertTrue(tunnel.matchesParameters("db.shop.svc", 5432));
        assertFalse(tunnel.matchesParameters("db.shop.svc", 5433) || tunnel.matchesParameters("db", 5432));
    }
}
