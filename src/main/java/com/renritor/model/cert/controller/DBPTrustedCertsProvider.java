package com.renritor.model.cert.controller;

import java.nio.file.Path;
import java.util.List;

import org.jkiss.code.Nullable;

public interface DBPTrustedCertsProvider {

    String CUSTOM_CERTS_FOLDER = "custom-certs";

    String CUSTOM_CERTS_FOLDER2 = "custom";

    /**
     * Unix system certificate directory, an absolute path, unlike the two relative folder names
     * above.
     */
    String CUSTOM_CERTS_UNIX = "/etc/ssl/certs";

    /**
     * Returns list of folders where additional certificates can be found.
     */
    @Nullable
    List<Path> getCertificatesRootFolders();
}
