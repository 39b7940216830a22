package com.renritor.model.security.truststore;

import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;

/**
 * Methods meant for managing common truststore.
 */
public interface TrustStoreController {

    /**
     * These values are preference key names. Renaming one leaves settings saved under the old name
     * unread.
     */
    String PREFERENCE_TRUST_STORE_ID = "security.truststore.id"; // id of the store that keeps all common certificates.

    String USE_DBEAVER_TRUSTSTORE = "security.truststore.custom"; // Use internal DBeaver truststore.
    String USE_MAC_TRUSTSTORE = "security.truststore.keyChain"; // Use macOS key chain.

    /**
     * Like the keys above, this is a preference name, not a store id.
     */
    String LOAD_EXTENDED_CA = "security.truststore.load.extended.ca"; // Load extended CA truststore.

    /**
     * Returns list of loaded certificates in this store.
     *
     * @param store key store instance.
     *
     * @return list of certificates in key store.
     * @throws DBException on error.
     */
    @NotNull
    List<CertDescriptor> getCertificates(@NotNull KeyStore store) throws DBException;

    /**
     * Remove certificate by given alias.
     *
     * @param initiator which call this method.
     * @param store     from where we need to remove certificate
     * @param alias     certificate alias.
     *
     * @throws DBException on error.
     */
    void removeCertificate(@NotNull String initiator, @NotNull KeyStore store, @NotNull String alias) throws DBException;

    /**
     * Add certificate to specific store.
     *
     * @param initiator which call this method;
     * @param keyStore  specific key store.
     * @param password  key store password.
     * @param path      path to the certificate file.
     */
    Collection<X509Certificate> addCertificates(@NotNull String initiator, @NotNull KeyStore keyStore, @NotNull String password, @NotNull Path path) throws DBException;

    /**
     * Returns instance of trust store by given type.
     *
     * @param storeType key store instance type.
     * @return key store instance.
     * @throws DBException on error.
     */
    @Nullable
    KeyStore getTrustStoreInstance(@NotNull String storeType) throws DBException;
}
