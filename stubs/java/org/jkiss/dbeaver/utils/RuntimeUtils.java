// Stand-in for the host platform's RuntimeUtils: only the members this plug-in calls.
package org.jkiss.dbeaver.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import org.jkiss.dbeaver.DBException;

/**
 * Reads the OS from the lower-cased os.name property once; runs a program with its input closed,
 * reading its error output on another task while standard output is read here so that neither pipe
 * fills and stalls it, and decodes both in the default charset.
 */
public final class RuntimeUtils {

    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

    private RuntimeUtils() {
    }

    public static boolean isWindows() {
        return OS_NAME.startsWith("windows");
    }

    public static boolean isMacOS() {
        return OS_NAME.startsWith("mac");
    }

    public static boolean isLinux() {
        return OS_NAME.startsWith("linux");
    }

    /**
     * Runs the program and returns what it printed. A non-zero exit fails with the program's error
     * output (its standard output when the error output is empty).
     */
    public static String executeProcessAndCheckResult(String program, String... args) throws DBException {
        List<String> command = new ArrayList<>();
        command.add(program);
        command.addAll(List.of(args));
        Process process;
        try {
            process = new ProcessBuilder(command).start();
        } catch (IOException e) {
            throw new DBException("Error starting " + program + ": " + e.getMessage(), e);
        }
        try {
            process.getOutputStream().close();
            CompletableFuture<String> stdErr = CompletableFuture.supplyAsync(() -> readAll(process.getErrorStream()));
            String stdOut = readAll(process.getInputStream());
            int exitCode = process.waitFor();
            String errorText = stdErr.join();
            if (exitCode != 0) {
                String message = errorText.isBlank() ? stdOut : errorText;
                throw new DBException("Process " + program + " failed (exit code " + exitCode + "): " + message.trim());
            }
            return stdOut;
        } catch (IOException e) {
            throw new DBException("Error running " + program + ": " + e.getMessage(), e);
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            throw new DBException("Interrupted while running " + program, e);
        }
    }

    private static String readAll(InputStream stream) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (stream) {
            stream.transferTo(buffer);
        } catch (IOException e) {
            // The process ended; keep what was read.
        }
        return buffer.toString(Charset.defaultCharset());
    }
}
