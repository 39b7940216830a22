/*
 * Finds a TLS CA certificate file in a cache folder under the metadata folder. If the file is
 * missing, it downloads it from a remote URL, and if that also fails, it copies it from a local
 * stream. It returns null only when the folder cannot be created, the URL is invalid or the local
 * copy fails.
 */
package com.renritor.model.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Function;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.runtime.WebUtils;
import org.jkiss.utils.IOUtils;

public class StaticTLSUtils {

    private static final Log log = Log.getLog(StaticTLSUtils.class);

    public static Path getStaticCertFile(
            DBRProgressMonitor monitor,
            Path metadataFolder,
            Function<String, InputStream> localStreamSupplier,
            String localCacheFolder,
            String remoteURL) {
        // The cache folder is created on demand, so the first call sets up the layout below the
        // metadata folder.
        Path caCertFolder = metadataFolder.resolve(localCacheFolder);
        if (!Files.exists(caCertFolder)) {
            try {
                Files.createDirectories(caCertFolder);
            } catch (IOException e) {
                log.warn("Can't create local cache folder '" + caCertFolder.toAbsolutePath() + "'", e);
                return null;
            }
        }

        // Extract file name from URL
        URL url;
        try {
            url = new URL(remoteURL);
        } catch (MalformedURLException e) {
            log.error("Invalid remote TLS URL", e);
            return null;
        }
        String remoteFileName = url.getFile();
        int divPos = remoteFileName.lastIndexOf("/");
        if (divPos != -1) {
            remoteFileName = remoteFileName.substring(divPos + 1);
        }

        Path caCertFile = caCertFolder.resolve(remoteFileName);
        // An already cached file is reused without checking the server again.
        if (!Files.exists(caCertFile)) {
            // Download it from file server
            try {
                WebUtils.downloadRemoteFile(monitor, "Download remote TLS certificate", remoteURL, caCertFile, null);
            } catch (Exception e) {
                // A download error is only logged, so the code can still fall back to the local
                // stream supplier below.
                log.warn("Error downloading remote TLS certificate", e);
            }
        }
        if (!Files.exists(caCertFile) && localStreamSupplier != null) {
            // The supplier receives the bare file name; when it returns null, nothing is written.
            InputStream inputStream = localStreamSupplier.apply(remoteFileName);
            if (inputStream != null) {
                try (OutputStream certStream = Files.newOutputStream(caCertFile)) {
                    IOUtils.copyStream(inputStream, certStream);
                } catch (IOException e) {
                    log.error("Error extracting SSL CA certificate", e);
                    return null;
                }
            }
        }

        // The path is returned even when neither the download nor the local copy produced the
        // file, so callers should check that it exists.
        return caCertFile;
    }
}
