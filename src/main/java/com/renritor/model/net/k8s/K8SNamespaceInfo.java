/*
 * Collects namespace names from the output of kubectl get namespace, run with the configured
 * kubeconfig, context and namespace flags. It also keeps the configuration the names were read
 * with. The constructor does all the parsing, so an instance is filled once and afterwards only
 * read through its getters.
 */
package com.renritor.model.net.k8s;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

public class K8SNamespaceInfo {
    /**
     * Captures a run of word characters and hyphens only when whitespace follows it, so on a
     * trimmed row it takes the first column when more columns follow.
     */
    private static final Pattern NS_NAME_PATTERN = Pattern.compile("([\\w\\-]+)\\s+");

    private final DBWHandlerConfiguration configuration;

    public DBWHandlerConfiguration getConfiguration() {
        return configuration;
    }

    public List<String> getNamespaces() {
        return namespaces;
    }

    /**
     * Filled only by the constructor, in the order the rows appear in the output.
     */
    private final List<String> namespaces = new ArrayList<>();

    K8SNamespaceInfo(DBWHandlerConfiguration configuration, String nsOutput) {
        this.configuration = configuration;

        String[] lines = nsOutput.split("\\n");
        // Starts at 1 to skip the header row. For example, the row "kube-system   Active   3d"
        // adds kube-system, while blank rows and rows the pattern cannot match add nothing.
        for (int i = 1; i < lines.length; i++) {
            String nsLine = lines[i].trim();
            if (CommonUtils.isEmpty(nsLine)) {
                continue;
            }
            Matcher matcher = NS_NAME_PATTERN.matcher(nsLine);
            if (matcher.find()) {
                namespaces.add(matcher.group(1));
            }
        }
    }

    public static K8SNamespaceInfo getNamespaceInfo(DBRProgressMonitor monitor, DBWHandlerConfiguration configuration) throws DBException {
        String nsOut = KubeCtrlExecutor.executeCommand(monitor, configuration, false, "get", "namespace");
        return new K8SNamespaceInfo(configuration, nsOut);
    }
}
