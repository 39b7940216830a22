// Stand-in for the host platform's WebUtils: only the members this plug-in calls.
package org.jkiss.dbeaver.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Downloads with the JDK HTTP client, following normal redirects, with a 30-second connect and
 * request timeout and the optional authenticator; the body goes to a temporary .part file in the
 * target's folder, which is then moved over the target and deleted in any case, and the monitor is
 * closed in any case.
 */
public final class WebUtils {

    private static final Duration TIMEOUT = Duration.ofSeconds(30);

    private WebUtils() {
    }

    /**
     * Downloads the URL into the target file. A status other than 2xx fails and leaves no file.
     */
    public static void downloadRemoteFile(
        DBRProgressMonitor monitor,
        String taskName,
        String externalURL,
        Path localFile,
        Authenticator authenticator) throws IOException
    {
        monitor.beginTask(taskName, 1);
        try {
            monitor.subTask("Download " + externalURL);
            HttpClient.Builder clientBuilder = HttpClient.newBuilder()
                .followRedirects(HttpClient.Redirect.NORMAL)
                .connectTimeout(TIMEOUT);
            if (authenticator != null) {
                clientBuilder.authenticator(authenticator);
            }
            HttpRequest request = HttpRequest.newBuilder(URI.create(externalURL)).timeout(TIMEOUT).GET().build();
            HttpResponse<InputStream> response;
            try (HttpClient client = clientBuilder.build()) {
                response = client.send(request, HttpResponse.BodyHandlers.ofInputStream());
                try (InputStream body = response.body()) {
                    if (response.statusCode() / 100 != 2) {
                        throw new IOException("Error downloading " + externalURL + ": HTTP " + response.statusCode());
                    }
                    Path folder = localFile.toAbsolutePath().getParent();
                    Path tempFile = Files.createTempFile(folder, localFile.getFileName().toString(), ".part");
                    try {
                        Files.copy(body, tempFile, StandardCopyOption.REPLACE_EXISTING);
                        Files.move(tempFile, localFile, StandardCopyOption.REPLACE_EXISTING);
                    } finally {
                        Files.deleteIfExists(tempFile);
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("Download of " + externalURL + " interrupted", e);
            }
        } finally {
            monitor.done();
        }
    }
}
