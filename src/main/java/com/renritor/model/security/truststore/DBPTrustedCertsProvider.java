package com.renritor.model.security.truststore;

import org.jkiss.code.NotNull;

import java.nio.file.Path;
import java.util.List;

/**
 * Contains a list of methods to get platform-specific custom certificates root folders.
 */
public interface DBPTrustedCertsProvider {

    /**
     * A relative folder name, unlike CUSTOM_CERTS_UNIX, which is an absolute path.
     */
    String CUSTOM_CERTS_FOLDER = "custom-certs";

    String CUSTOM_CERTS_FOLDER2 = "custom";

    /**
     * Common system folder for UNIX-based systems.
     */
    String CUSTOM_CERTS_UNIX = "/etc/ssl/certs";

    /**
     * Returns paths to the platform-specific root folders for trusted certificates.
     *
     * @return a list of paths to the platform-specific root folders for trusted certificates
     */
    @NotNull
    List<Path> getCertificatesRootFolders();
}
