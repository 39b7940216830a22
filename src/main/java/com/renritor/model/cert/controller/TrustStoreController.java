/*
 * Declares operations for listing, removing and importing certificates in a given key store, and
 * for obtaining the trust store that matches a TrustType; implementations decide how each type
 * maps to a store.
 */
package com.renritor.model.cert.controller;

import com.renritor.model.cert.model.CertDescriptor;

import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;

public interface TrustStoreController {
    enum TrustType {CA, WINDOWS, DBEAVER}

    String USE_DBEAVER_TRUSTSTORE = "security.truststore.custom";

    String LOAD_EXTENDED_CA = "security.truststore.load.extended.ca";

    @NotNull
    List<CertDescriptor> getCertificates(@NotNull KeyStore trustStore) throws DBException;

    void removeCertificate(@NotNull KeyStore trustStore, @NotNull String certAlias) throws DBException;

    Collection<X509Certificate> addCertificates(
        @NotNull KeyStore trustStore,
        @NotNull String certName,
        @NotNull Path certRealPath
    ) throws DBException;

    /**
     * May return null, so callers must handle a trust type for which no store is available.
     */
    @Nullable
    KeyStore getTrustStoreInstance(@NotNull TrustType trustType) throws DBException;
}
