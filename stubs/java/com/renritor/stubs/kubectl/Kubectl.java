// Stand-in for the kubectl program: answers the commands this plug-in runs from a small cluster description file.
package com.renritor.stubs.kubectl;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A plain kubectl for tests. The cluster description file (--kubeconfig, else $KUBECONFIG) holds
 * one entry a line, "kind: name key=value...":
 * <pre>
 * current-context: dev
 * context: dev cluster=local namespace=shop
 * namespace: shop cluster=local
 * pod: db-0 cluster=local namespace=shop port=5432
 * service: db cluster=local namespace=shop port=5432
 * deployment: web cluster=local namespace=shop port=8080
 * forbidden: deployments cluster=local
 * </pre>
 * A resource without namespace is in "default"; "forbidden" makes listing that resource type fail
 * (in the given namespace, or in all). Commands: {@code config get-contexts}, {@code get namespaces},
 * {@code get pods|services|deployments -o=custom-columns=...} and
 * {@code port-forward <resource> <local>:<remote>}, which forwards the local port to the remote
 * port on 127.0.0.1. Errors go to standard error with exit code 1.
 */
public class Kubectl {

    private record Entry(String kind, String name, Map<String, String> values) {
        String get(String key, String orElse) {
            return values.getOrDefault(key, orElse);
        }
    }

    private static class Failure extends Exception {
        Failure(String message) {
            super(message);
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    private final PrintStream out = System.out;

    public static void main(String[] args) {
        try {
            new Kubectl().run(args);
        } catch (Failure | IOException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }

    private void run(String[] args) throws Failure, IOException {
        Map<String, String> flags = new LinkedHashMap<>();
        List<String> words = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            // Every flag takes a value in this stub, either after = or from the next argument, so
            // a bare boolean flag such as --all-namespaces swallows the next word or fails;
            // kubectl knows which of its flags are boolean.
            if (arg.startsWith("-")) {
                String name = arg.replaceFirst("^--?", "");
                String value;
                int eq = name.indexOf('=');
                if (eq >= 0) {
                    value = name.substring(eq + 1);
                    name = name.substring(0, eq);
                } else if (i + 1 < args.length) {
                    value = args[++i];
                } else {
                    throw new Failure("error: flag needs an argument: " + arg);
                }
                flags.put(switch (name) {
                    case "n" -> "namespace";
                    case "o" -> "output";
                    default -> name;
                }, value);
            } else {
                words.add(arg);
            }
        }
        // Without --kubeconfig or KUBECONFIG this stub fails, unlike kubectl, which falls back to
        // the config file in the user's home .kube folder.
        String config = flags.getOrDefault("kubeconfig", System.getenv("KUBECONFIG"));
        if (config == null || config.isEmpty()) {
            throw new Failure("error: no cluster description: pass --kubeconfig");
        }
        readConfig(Path.of(config));

        String command = String.join(" ", words.subList(0, Math.min(2, words.size())));
        if (command.equals("config get-contexts")) {
            getContexts();
            return;
        }
        Entry context = context(flags.get("context"));
        String cluster = context.get("cluster", "");
        String namespace = flags.getOrDefault("namespace", context.get("namespace", "default"));
        if (words.size() == 2 && words.get(0).equals("get")) {
            String type = resourceType(words.get(1));
            if (type.equals("namespace")) {
                // Namespaces print as a fixed table with status Active and age <unknown>, whatever
                // -o asks for; kubectl honours the output flag and shows each namespace's real
                // status and age.
                getNamespaces(cluster);
            } else {
                getResources(cluster, namespace, type, flags.get("output"));
            }
        } else if (words.size() >= 3 && words.get(0).equals("port-forward")) {
            portForward(cluster, namespace, words.get(1), words.subList(2, words.size()));
        } else {
            throw new Failure("error: unknown command \"" + String.join(" ", words) + "\"");
        }
    }

    /**
     * The description is read as plain "kind: name key=value" lines, and every answer comes from
     * it; kubectl reads a YAML kubeconfig and asks the cluster's API server for resources.
     */
    private void readConfig(Path file) throws Failure, IOException {
        if (!Files.isRegularFile(file)) {
            throw new Failure("error: cluster description " + file + " not found");
        }
        for (String line : Files.readAllLines(file)) {
            line = line.strip();
            int colon = line.indexOf(':');
            if (line.isEmpty() || line.startsWith("#") || colon < 0) {
                continue;
            }
            String[] words = line.substring(colon + 1).strip().split("\\s+");
            Map<String, String> values = new LinkedHashMap<>();
            for (int i = 1; i < words.length; i++) {
                String[] pair = words[i].split("=", 2);
                values.put(pair[0], pair.length > 1 ? pair[1] : "");
            }
            entries.add(new Entry(line.substring(0, colon).strip(), words[0], values));
        }
    }

    private List<Entry> find(String kind, String cluster, String namespace) {
        return entries.stream()
            .filter(e -> e.kind().equals(kind))
            .filter(e -> cluster == null || e.get("cluster", "").equals(cluster))
            .filter(e -> namespace == null || e.get("namespace", "default").equals(namespace))
            .toList();
    }

    private String currentContext() {
        List<Entry> current = find("current-context", null, null);
        return current.isEmpty() ? null : current.getLast().name();
    }

    private Entry context(String name) throws Failure {
        if (name == null) {
            name = currentContext();
            if (name == null) {
                throw new Failure("error: current-context is not set");
            }
        }
        for (Entry context : find("context", null, null)) {
            if (context.name().equals(name)) {
                return context;
            }
        }
        throw new Failure("error: context \"" + name + "\" does not exist");
    }

    private void getContexts() {
        String current = currentContext();
        List<List<String>> rows = new ArrayList<>();
        rows.add(List.of("CURRENT", "NAME", "CLUSTER", "AUTHINFO", "NAMESPACE"));
        for (Entry context : find("context", null, null)) {
            rows.add(List.of(context.name().equals(current) ? "*" : "", context.name(),
                context.get("cluster", ""), context.get("user", context.name()), context.get("namespace", "")));
        }
        printTable(rows);
    }

    private void getNamespaces(String cluster) {
        List<List<String>> rows = new ArrayList<>();
        rows.add(List.of("NAME", "STATUS", "AGE"));
        for (Entry namespace : find("namespace", cluster, null)) {
            rows.add(List.of(namespace.name(), "Active", "<unknown>"));
        }
        printTable(rows);
    }

    /**
     * Only these four resource types and their aliases are known here; kubectl accepts many more
     * kinds and asks the server which ones exist.
     */
    private static String resourceType(String word) throws Failure {
        return switch (word) {
            case "namespace", "namespaces", "ns" -> "namespace";
            case "pod", "pods", "po" -> "pod";
            case "service", "services", "svc" -> "service";
            case "deployment", "deployments", "deploy" -> "deployment";
            default -> throw new Failure("error: the server doesn't have a resource type \"" + word + "\"");
        };
    }

    private void checkAllowed(String cluster, String namespace, String type) throws Failure {
        for (Entry forbidden : find("forbidden", cluster, null)) {
            String deniedNamespace = forbidden.get("namespace", namespace);
            if (resourceType(forbidden.name()).equals(type) && deniedNamespace.equals(namespace)) {
                // This message leaves out the user and the API group that kubectl's forbidden
                // error names.
                throw new Failure("Error from server (Forbidden): " + type + "s is forbidden: cannot list resource \""
                    + type + "s\" in the namespace \"" + namespace + "\"");
            }
        }
    }

    /**
     * Only the custom-columns output: each column is HEADER:PATH, PATH a field path such as
     * .spec.ports[0].port into the resource's object; a missing value prints as &lt;none&gt;.
     */
    private void getResources(String cluster, String namespace, String type, String output) throws Failure {
        // Only custom-columns output is supported here, and anything else fails. kubectl defaults
        // to a table and also offers formats such as wide, yaml, json and jsonpath.
        if (output == null || !output.startsWith("custom-columns=")) {
            throw new Failure("error: only -o=custom-columns=... is supported");
        }
        checkAllowed(cluster, namespace, type);
        List<Entry> resources = find(type, cluster, namespace);
        if (resources.isEmpty()) {
            System.err.println("No resources found in " + namespace + " namespace.");
            return;
        }
        List<String[]> columns = new ArrayList<>();
        for (String column : output.substring("custom-columns=".length()).split(",", -1)) {
            String[] parts = column.split(":", 2);
            if (parts.length != 2) {
                throw new Failure("error: unexpected custom-columns spec: " + column + ", expected <header>:<json-path-expr>");
            }
            columns.add(parts);
        }
        List<List<String>> rows = new ArrayList<>();
        rows.add(columns.stream().map(c -> c[0]).toList());
        for (Entry resource : resources) {
            Object object = toObject(resource);
            rows.add(columns.stream().map(c -> valueAt(object, c[1])).toList());
        }
        printTable(rows);
    }

    /**
     * The resource as the API object it stands for: metadata, and its port where that kind keeps
     * it.
     */
    private static Object toObject(Entry resource) {
        Map<String, Object> metadata = Map.of("name", resource.name(), "namespace", resource.get("namespace", "default"));
        String port = resource.values().get("port");
        List<Object> containerPorts = port == null ? List.of() : List.of(Map.of("containerPort", port));
        Object containers = List.of(Map.of("name", resource.name(), "ports", containerPorts));
        Object spec = switch (resource.kind()) {
            case "service" -> Map.of("ports", port == null ? List.of() : List.of(Map.of("port", port)));
            case "deployment" -> Map.of("template", Map.of("spec", Map.of("containers", containers)));
            default -> Map.of("containers", containers);
        };
        return Map.of("metadata", metadata, "spec", spec);
    }

    private static String valueAt(Object object, String path) {
        if (path.isEmpty()) {
            return "<none>";
        }
        // Paths are cut down to dotted keys with at most one [n] index each; kubectl's JSONPath
        // also takes wildcards, filters and ranges.
        for (String step : path.replaceFirst("^\\{?\\.", "").replaceFirst("}$", "").split("\\.")) {
            String key = step;
            int index = -1;
            int bracket = step.indexOf('[');
            if (bracket >= 0) {
                key = step.substring(0, bracket);
                index = Integer.parseInt(step.substring(bracket + 1, step.indexOf(']')));
            }
            object = object instanceof Map<?, ?> map ? map.get(key) : null;
            if (index >= 0) {
                object = object instanceof List<?> list && index < list.size() ? list.get(index) : null;
            }
            if (object == null) {
                return "<none>";
            }
        }
        return object.toString();
    }

    /**
     * Columns padded to their widest cell and set apart by three spaces; trailing blanks dropped.
     */
    private void printTable(List<List<String>> rows) {
        int[] widths = new int[rows.getFirst().size()];
        for (List<String> row : rows) {
            for (int i = 0; i < row.size(); i++) {
                widths[i] = Math.max(widths[i], row.get(i).length());
            }
        }
        for (List<String> row : rows) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < row.size(); i++) {
                line.append(i < row.size() - 1 ? String.format("%-" + (widths[i] + 3) + "s", row.get(i)) : row.get(i));
            }
            out.println(line.toString().stripTrailing());
        }
    }

    private void portForward(String cluster, String namespace, String resource, List<String> portPairs) throws Failure, IOException {
        String[] typeAndName = resource.contains("/") ? resource.split("/", 2) : new String[] {"pod", resource};
        String type = resourceType(typeAndName[0]);
        Entry target = find(type, cluster, namespace).stream()
            .filter(e -> e.name().equals(typeAndName[1]))
            .findFirst()
            .orElseThrow(() -> new Failure("Error from server (NotFound): " + type + "s \"" + typeAndName[1] + "\" not found"));
        for (String pair : portPairs) {
            String[] ports = pair.split(":", 2);
            int remotePort = parsePort(ports[ports.length - 1]);
            int localPort = ports.length == 1 ? remotePort : ports[0].isEmpty() ? 0 : parsePort(ports[0]);
            if (type.equals("service") && !String.valueOf(remotePort).equals(target.values().get("port"))) {
                throw new Failure("error: Service " + target.name() + " does not have a service port " + remotePort);
            }
            ServerSocket server = new ServerSocket();
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), localPort));
            out.println("Forwarding from 127.0.0.1:" + server.getLocalPort() + " -> " + remotePort);
            Thread.ofPlatform().start(() -> accept(server, remotePort));
            try {
                ServerSocket server6 = new ServerSocket();
                server6.bind(new InetSocketAddress(InetAddress.getByName("::1"), server.getLocalPort()));
                out.println("Forwarding from [::1]:" + server.getLocalPort() + " -> " + remotePort);
                Thread.ofPlatform().start(() -> accept(server6, remotePort));
            } catch (IOException e) {
                // no IPv6 loopback here
            }
        }
        out.flush();
        // Runs until it is stopped.
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static int parsePort(String text) throws Failure {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new Failure("error: invalid port: " + text);
        }
    }

    private void accept(ServerSocket server, int remotePort) {
        while (true) {
            Socket client;
            try {
                client = server.accept();
            } catch (IOException e) {
                return;
            }
            out.println("Handling connection for " + server.getLocalPort());
            try {
                // Connections go straight to remotePort on this machine's loopback, unlike
                // kubectl, which tunnels them through the API server into a pod. A service target
                // is only checked for its port, and no pod is chosen behind a service or
                // deployment.
                Socket remote = new Socket(InetAddress.getLoopbackAddress(), remotePort);
                AtomicInteger open = new AtomicInteger(2);
                Thread.ofPlatform().start(() -> pump(client, remote, open));
                Thread.ofPlatform().start(() -> pump(remote, client, open));
            } catch (IOException e) {
                System.err.println("error forwarding port " + remotePort + ": " + e.getMessage());
                close(client);
            }
        }
    }

    /**
     * Copies one direction and then tells the other side no more comes; when both directions are
     * done (or one fails) both sockets are closed.
     */
    private static void pump(Socket from, Socket to, AtomicInteger open) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
            if (open.decrementAndGet() > 0) {
                return;
            }
        } catch (IOException e) {
            // one side went away: end both
        }
        close(from);
        close(to);
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
