// Stand-in for a driver's data source provider of the host platform: a data source is a TCP connection to the configured host and port.
package org.jkiss.dbeaver.registry.driver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceProvider;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

/**
 * Opens a TCP connection to the host and port of the container's actual configuration. When it
 * cannot, it throws a {@link DBCException} that carries the data source.
 */
public class SocketDataSourceProvider implements DBPDataSourceProvider {

    private static final Log log = Log.getLog(SocketDataSourceProvider.class);

    private static final int CONNECT_TIMEOUT_MS = 5000;

    @Override
    public DBPDataSource openDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        DBPConnectionConfiguration configuration = container.getActualConnectionConfiguration();
        SocketDataSource dataSource = new SocketDataSource(container);
        String host = configuration.getHostName();
        int port = CommonUtils.toInt(configuration.getHostPort(), -1);
        if (CommonUtils.isEmpty(host) || port <= 0) {
            throw new DBCException("No host and port to connect to", null, dataSource);
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        } catch (IOException e) {
            closeSocket(socket);
            throw new DBCException("Cannot connect to " + host + ":" + port + ": " + e.getMessage(), e, dataSource);
        }
        dataSource.socket = socket;
        return dataSource;
    }

    private static void closeSocket(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            log.debug("Error closing socket", e);
        }
    }

    /**
     * An open TCP connection of a container.
     */
    public static class SocketDataSource implements DBPDataSource {
        private final DBPDataSourceContainer container;
        private volatile Socket socket;

        SocketDataSource(DBPDataSourceContainer container) {
            this.container = container;
        }

        @Override
        public DBPDataSourceContainer getContainer() {
            return container;
        }

        @Override
        public void shutdown(DBRProgressMonitor monitor) {
            Socket openSocket = socket;
            socket = null;
            if (openSocket != null) {
                closeSocket(openSocket);
            }
        }

        @Override
        public String toString() {
            return "Connection of " + container.getName() + (socket == null ? " (closed)" : " to " + socket.getRemoteSocketAddress());
        }
    }
}
