/*
 * Lists the context names in the kubeconfig by running kubectl config get-contexts and parsing its
 * table. It runs with only the kubeconfig flag and without the context and namespace flags, since
 * it is listing contexts.
 */
package com.renritor.model.net.k8s;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

public class K8SContextInfo {
    private final List<String> contexts;

    public List<String> getContexts() {
        return contexts;
    }

    private K8SContextInfo(List<String> contexts) {
        this.contexts = contexts;
    }

    public static K8SContextInfo getContextInfo(DBRProgressMonitor monitor, DBWHandlerConfiguration configuration) throws DBException {
        String ctxOut = KubeCtrlExecutor.executeCommand(monitor, configuration, true, "config", "get-contexts");
        return new K8SContextInfo(parseContexts(ctxOut));
    }

    /**
     * Parses output that was already captured, in the same way, without running kubectl.
     */
    public static K8SContextInfo getContextInfo(String kubectlOutput) {
        return new K8SContextInfo(parseContexts(kubectlOutput));
    }

    private static List<String> parseContexts(String rawContexts) {
       // Drops the header row, splits each row on whitespace and keeps the second field. Rows that
       // give fewer than two fields are ignored.
       return rawContexts.lines()
            .skip(1) // skip header
            .map(CommonUtils.WHITESPACE_PATTERN::split)
            .filter(array -> array.length > 1)
            .map(array -> array[1])
               .toList();
    }
}
