/*
 * Opens a tunnel by starting a kubectl port-forward process that maps the local port chosen by the
 * caller to a port of the configured resource. The process is started without being waited on and
 * is returned to the base class. matchesParameters tells whether a host and port pair belongs to
 * this tunnel's configuration.
 */
package com.renritor.model.net.k8s;

import com.renritor.model.net.AbstractCommandLineTunnel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

public class K8STunnelImpl extends AbstractCommandLineTunnel {

    @Override
    protected Process createTunnelProcess(
        DBRProgressMonitor monitor,
        DBWHandlerConfiguration configuration,
        DBPConnectionConfiguration connectionInfo,
        int localPort) throws IOException, DBException
    {
        monitor.subTask("Initiate port forwarding");
        List<String> args = new ArrayList<>();
        args.add("port-forward");
        // The resource property is passed to kubectl as given, as the port-forward target.
        args.add(configuration.getStringProperty("resource"));

        String remotePort = configuration.getStringProperty("remotePort");
        // An empty remotePort falls back to the inherited default. For example, local port 15432
        // and remote port 5432 give the argument 15432:5432.
        if (CommonUtils.isEmpty(remotePort)) {
            remotePort = getDefaultRemotePort(configuration);
        }
        args.add(localPort + ":" + remotePort);
        // startCommand appends the kubeconfig, context and namespace flags after these arguments.
        return KubeCtrlExecutor.startCommand(
            monitor,
            configuration,
            args.toArray(new String[0])
        );
    }

    @Override
    public boolean matchesParameters(String host, int port) {
        // Matches only when the host equals the configured host property and the port equals the
        // configured port property.
        if (host.equals(getConfiguration().getStringProperty("host"))) {
            return getConfiguration().getIntProperty("port") == port;
        }
        return false;
    }
}
