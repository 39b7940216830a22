/*
 * Gathers port-forward targets by running three kubectl listings, for pods, services and
 * deployments, in one batch. Each listing prints a name column and a first-port column. Every
 * non-blank output line becomes an item tagged with the resource type of the command that produced
 * it. Listings that fail are skipped by the executor, so items come only from the listings that
 * succeeded, and getResourceInfo throws only when all three fail.
 */
package com.renritor.model.net.k8s;

import com.renritor.model.net.k8s.comand.K8sCommand;
import com.renritor.model.net.k8s.comand.K8sCommandExecutionResult;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

public class K8SServiceInfo {
    private final DBWHandlerConfiguration configuration;

    /**
     * Only port is filled in this class; protocol stays null and targetPort 0.
     */
    public record ServicePortInfo(String protocol, int port, int targetPort) {}

    public record K8sInfoItem(String svcName, ServicePortInfo portInfo, K8SResourceType resourceType) {}

    /**
     * Items follow the order of the successful results and, within each result, the order of the
     * output lines.
     */
    private final List<K8sInfoItem> k8sInfoItems = new LinkedList<>();

    public List<K8sInfoItem> getK8sInfoItems() {
        return k8sInfoItems;
    }

    public DBWHandlerConfiguration getConfiguration() {
        return configuration;
    }

    K8SServiceInfo(DBWHandlerConfiguration configuration, List<K8sCommandExecutionResult> results) {
        this.configuration = configuration;

        for (K8sCommandExecutionResult result : results) {
            List<String> lines = Arrays.stream(result
                    .stdOut()
                    .split("\\n"))
                .filter(Predicate.not(String::isBlank))
                .map(String::trim)
                .toList();

            for (String line : lines) {
                String[] items = line.split("\\s+");
                String svcName = items[0];
                int port = CommonUtils.isInt(items[1]) ? Integer.parseInt(items[1]) : 0;
                ServicePortInfo portInfo = new ServicePortInfo(null, port, 0);
                if (!CommonUtils.isEmpty(svcName)) {
                    k8sInfoItems.add(new K8sInfoItem(svcName, portInfo, result.resourceType()));
                }
            }
        }
    }

    public static K8SServiceInfo getResourceInfo(DBRProgressMonitor monitor, DBWHandlerConfiguration configuration) throws DBException {
        // Each custom-columns spec prints the resource name and the first declared port with empty
        // headers. For deployments the port is read from the pod template's first container.
        var getPods = new K8sCommand(K8SResourceType.POD, "get", "pods", "-o=custom-columns=:.metadata.name,:.spec.containers[0].ports[0].containerPort,:");
        var getSvc = new K8sCommand(K8SResourceType.SERVICE, "get", "svc", "-o=custom-columns=:.metadata.name,:.spec.ports[0].port,:");
        var getDeployments = new K8sCommand(K8SResourceType.DEPLOYMENT, "get", "deployments", "-o=custom-columns=:.metadata.name,:.spec.template.spec.containers[0].ports[0].containerPort,:");

        // Runs with local false, so the configured context and namespace apply to all three
        // listings.
        List<K8sCommandExecutionResult> k8sCommandExecutionResults = KubeCtrlExecutor
            .executeMultipleCommands(
                monitor,
                configuration,
                false,
                getPods,
                getSvc,
                getDeployments
            );

        return new K8SServiceInfo(configuration, k8sCommandExecutionResults);
    }
}
