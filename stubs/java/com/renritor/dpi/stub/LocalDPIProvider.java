// Stand-in for the detached-process client plug-in's provider: runs the detached process as a child JVM on localhost.
package com.renritor.dpi.stub;

import com.renritor.dpi.DPIHandler;
import com.renritor.dpi.DPIProcessController;
import com.renritor.dpi.DPIProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Starts {@link DPIServerProcess} in a separate JVM, reads the port it listens on from its first
 * output line, and gives a controller that ends the process on close.
 */
public class LocalDPIProvider implements DPIProvider {

    private static final long STOP_TIMEOUT_SECONDS = 5;

    @Override
    public DPIProcessController detachDatabaseProcess(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        monitor.subTask("Start detached process for " + container.getName());
        Process process;
        try {
            String classPath = Path.of(DPIServerProcess.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
            process = new ProcessBuilder(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classPath,
                DPIServerProcess.class.getName())
                .redirectError(ProcessBuilder.Redirect.INHERIT)
                .start();
        } catch (IOException | URISyntaxException e) {
            throw new DBException("Cannot start detached process: " + e.getMessage(), e);
        }
        LocalController controller = new LocalController(process, container.getName());
        try {
            BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line = output.readLine();
            if (line == null) {
                throw new DBException("Detached process ended before it listened (exit code " + process.waitFor() + ")");
            }
            controller.port = Integer.parseInt(line.trim());
            return controller;
        } catch (IOException | NumberFormatException | InterruptedException e) {
            controller.close();
            throw new DBException("Cannot read the port of the detached process: " + e.getMessage(), e);
        } catch (DBException e) {
            controller.close();
            throw e;
        }
    }

    /**
     * The running child process: closing its input asks it to end, then it is destroyed if it
     * has not ended in time.
     */
    private static class LocalController implements DPIProcessController, DPIHandler {
        private final Process process;
        private final String sourceName;
        private int port;

        LocalController(Process process, String sourceName) {
            this.process = process;
            this.sourceName = sourceName;
        }

        @Override
        public DPIHandler getHandler() {
            return process.isAlive() ? this : null;
        }

        @Override
        public URI getConnectionURI() {
            return URI.create("dpi://" + DPIServerProcess.HOST + ":" + port);
        }

        @Override
        public String info() {
            return "Detached process " + process.pid() + " of '" + sourceName + "' listening on " + DPIServerProcess.HOST + ":" + port;
        }

        @Override
        public void close() {
            try {
                process.getOutputStream().close();
                if (!process.waitFor(STOP_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                    process.destroyForcibly().waitFor(STOP_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                }
            } catch (IOException e) {
                process.destroyForcibly();
            } catch (InterruptedException e) {
                process.destroyForcibly();
                Thread.currentThread().interrupt();
            }
        }
    }
}
