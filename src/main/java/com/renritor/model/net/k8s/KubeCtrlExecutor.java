/*
 * Builds and runs kubectl command lines for this package. The binary path comes from the
 * kubectlPath preference, falling back to plain kubectl, and each argument list is the caller's
 * arguments followed by the flags taken from the handler configuration. executeCommand and
 * executeMultipleCommands wait for the processes and return standard output, while startCommand
 * launches one process and returns it without waiting. Each entry point opens a monitor task and
 * ends it in a finally block, so progress is closed on both success and failure.
 */
package com.renritor.model.net.k8s;

import com.renritor.model.net.k8s.comand.K8sCommand;
import com.renritor.model.net.k8s.comand.K8sCommandExecutionResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.ModelPreferences;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.utils.RuntimeUtils;
import org.jkiss.utils.ArrayUtils;
import org.jkiss.utils.CommonUtils;

public class KubeCtrlExecutor {
    private static final Log log = Log.getLog(KubeCtrlExecutor.class);

    /**
     * local true leaves out the context and namespace flags. The path is passed apart from the
     * arguments, so fullArgs holds only arguments here, and a failing process surfaces as
     * DBException.
     */
    public static String executeCommand(DBRProgressMonitor monitor, DBWHandlerConfiguration configuration, boolean local, String... args) throws DBException {
        monitor.beginTask("Run kubectl", 1);
        try {
            String kubectlPath = getKubeCtlPath();
            List<String> fullArgs = new ArrayList<>();
            addKubeCtrlDefaultArgs(configuration, fullArgs, args, local);

            monitor.subTask("Execute kubectl command");
            return RuntimeUtils.executeProcessAndCheckResult(kubectlPath, fullArgs.toArray(new String[0]));
        } finally {
            monitor.done();
        }
    }

    /**
     * Runs the commands one after another and catches each DBException, so one failing listing
     * does not stop the rest. Results keep the order of the commands that succeeded. It throws
     * only when none succeed, with the last failure as the cause; with zero commands that cause is
     * null.
     */
    public static List<K8sCommandExecutionResult> executeMultipleCommands(DBRProgressMonitor monitor, DBWHandlerConfiguration configuration, boolean local, K8sCommand... k8sCommands) throws DBException {
        monitor.beginTask("Run multiple kubectl commands", k8sCommands.length);
        List<K8sCommandExecutionResult> results = new ArrayList<>();
        Throwable lastError = null;
        try {
            for (K8sCommand command : k8sCommands) {
                List<String> fullArgs = new ArrayList<>();
                String kubectlPath = getKubeCtlPath();
                addKubeCtrlDefaultArgs(configuration, fullArgs, command.arguments(), local);
                monitor.subTask("Execute kubectl command: " + Arrays.toString(command.arguments()));
                try {
                    String stdOut = RuntimeUtils.executeProcessAndCheckResult(kubectlPath, fullArgs.toArray(new String[0]));
                    results.add(new K8sCommandExecutionResult(command.resourceType(), stdOut));
                } catch (DBException e) {
                    lastError = e;
                    log.error("Error executing kubectl command", e);
                }
            }

            if (results.isEmpty()) {
                throw new DBException("Error executing kubectl commands", lastError);
            }

            return results;
        } finally {
            monitor.done();
        }
    }

    public static Process startCommand(DBRProgressMonitor monitor, DBWHandlerConfiguration configuration, String... args) throws DBException {
        monitor.beginTask("Run kubectl", 1);
        try {
            List<String> fullArgs = new ArrayList<>();
            // Runtime.exec takes the program and its arguments as one array with no shell, so the
            // path goes first here. The process is returned unwaited, with its streams left to the
            // caller.
            fullArgs.add(getKubeCtlPath());
            addKubeCtrlDefaultArgs(configuration, fullArgs, args, false);

            monitor.subTask("Execute kubectl command");
            return Runtime.getRuntime().exec(fullArgs.toArray(new String[0]));
        } catch (IOException e) {
            throw new DBException("Error starting kubectl", e);
        } finally {
            monitor.done();
        }
    }

    /**
     * An unset or empty preference resolves to "kubectl", leaving the lookup to the operating
     * system's search path.
     */
    private static String getKubeCtlPath() {
        DBPPreferenceStore store = ModelPreferences.getPreferences();
        String kctlPath = store.getString("kubectlPath");
        String kubectlPath;
        if (!CommonUtils.isEmpty(kctlPath)) {
            kubectlPath = kctlPath;
        } else {
            kubectlPath = "kubectl";
        }
        return kubectlPath;
    }

    /**
     * Caller arguments come first and the flags follow. For example, get namespace with context
     * staging and namespace default gives [get, namespace, --context, staging]. The value
     * "default" is treated as no choice, so kubectl uses its own setting.
     */
    private static void addKubeCtrlDefaultArgs(DBWHandlerConfiguration configuration, List<String> fullArgs, String[] args, boolean local) {
        if (!ArrayUtils.isEmpty(args)) {
            Collections.addAll(fullArgs, args);
        }
        String configPath = configuration.getStringProperty("config");
        if (!CommonUtils.isEmpty(configPath)) {
            fullArgs.add("--kubeconfig");
            fullArgs.add(configPath);
        }

        if (!local) {
            String contextName = configuration.getStringProperty("context");
            if (!CommonUtils.isEmpty(contextName) && !contextName.equals("default")) {
                fullArgs.add("--context");
                fullArgs.add(contextName);
            }

            String namespaceName = configuration.getStringProperty("namespace");
            if (!CommonUtils.isEmpty(namespaceName) && !namespaceName.equals("default")) {
                fullArgs.add("--namespace");
                fullArgs.add(namespaceName);
            }
        }
    }
}
