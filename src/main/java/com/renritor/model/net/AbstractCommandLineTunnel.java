/*
 * Starts an external tunnel command on a free local port, waits until that port accepts
 * connections, then points the connection at localhost and that port. initializeHandler has to run
 * first: it stores the handler configuration and the original port that subclasses read while
 * building the command. The process field is shared by initializeHandler, waitForLocalPort and
 * closeTunnel. Closing destroys the process and clears the field, so a second close does nothing.
 */
package com.renritor.model.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.net.DBWTunnel;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Tunnel run by an external command that forwards a free local port. The connection is then
 * pointed at localhost and that port; closing the tunnel ends the command.
 */
public abstract class AbstractCommandLineTunnel implements DBWTunnel {

    /**
     * Thirty seconds in all; the wait probes the port about every 100 ms, and each probe may take
     * up to one second.
     */
    private static final long PORT_WAIT_TIMEOUT_MS = 30000;

    private DBWHandlerConfiguration configuration;
    private String remotePort;
    private Process process;

    protected abstract Process createTunnelProcess(
        DBRProgressMonitor monitor,
        DBWHandlerConfiguration configuration,
        DBPConnectionConfiguration connectionInfo,
        int localPort) throws IOException, DBException;

    @Override
    public DBPConnectionConfiguration initializeHandler(
        DBRProgressMonitor monitor,
        DBWHandlerConfiguration configuration,
        DBPConnectionConfiguration connectionInfo) throws DBException, IOException
    {
        this.configuration = configuration;
        // Captured before the port is replaced further down, so getDefaultRemotePort still returns
        // the remote port, for example 5432 and not the local one.
        this.remotePort = connectionInfo.getHostPort();
        int localPort;
        // Binding port 0 lets the operating system pick a free port. The socket is closed before
        // the command starts so that the command can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            localPort = socket.getLocalPort();
        }
        // The subclass builds and starts the command, which is expected to listen on localPort.
        process = createTunnelProcess(monitor, configuration, connectionInfo, localPort);
        // The command writes a line per forwarded connection: its output is read so it never blocks.
        drain(process.getInputStream());
        // Standard error is drained on its own thread too, so a full error pipe cannot stall the
        // command either.
        drain(process.getErrorStream());
        // Blocks until the port accepts a connection, and throws DBException if the command exits
        // or the timeout passes.
        waitForLocalPort(localPort);
        // The caller's connectionInfo is changed in place and then returned.
        connectionInfo.setHostName("localhost");
        connectionInfo.setHostPort(String.valueOf(localPort));
        return connectionInfo;
    }

    @Override
    public void closeTunnel(DBRProgressMonitor monitor) {
        // Calling this twice, or before initializeHandler, does nothing.
        if (process != null) {
            process.destroy();
            process = null;
        }
    }

    public DBWHandlerConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * The port of the connection being tunneled.
     */
    protected String getDefaultRemotePort(DBWHandlerConfiguration configuration) {
        // Null until initializeHandler has run.
        return remotePort;
    }

    private static void drain(InputStream stream) {
        // Each stream gets its own virtual thread, so neither pipe waits on the other. The thread
        // ends at end of stream, which comes when the process ends.
        Thread.ofVirtual().start(() -> {
            try (stream) {
                stream.transferTo(OutputStream.nullOutputStream());
            } catch (IOException ignored) {
                // The process has ended
            }
        });
    }

    private void waitForLocalPort(int localPort) throws DBException {
        long deadline = System.currentTimeMillis() + PORT_WAIT_TIMEOUT_MS;
        while (true) {
            // Checking liveness first turns an early exit of the command into an error carrying
            // its exit code, instead of waiting out the full timeout.
            if (!process.isAlive()) {
                throw new DBException("Tunnel process ended with code " + process.exitValue());
            }
            try (Socket socket = new Socket()) {
                // A successful connect means the command is listening. The probe socket is closed
                // at once by try-with-resources.
                socket.connect(new InetSocketAddress("localhost", localPort), 1000);
                return;
            } catch (IOException e) {
                // The deadline is checked only after a failed attempt, so one that starts just
                // before the deadline still counts.
                if (System.currentTimeMillis() > deadline) {
                    // Ends the command before throwing so that no tunnel process is left running
                    // after the failure.
                    closeTunnel(null);
                    throw new DBException("Tunnel port " + localPort + " did not open", e);
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers further up can still see the
                // interruption.
                Thread.currentThread().interrupt();
                throw new DBException("Interrupted waiting for tunnel", e);
            }
        }
    }
}
