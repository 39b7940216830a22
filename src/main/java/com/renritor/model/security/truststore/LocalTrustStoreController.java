/*
 * Keeps a file-backed Java KeyStore in the metadata folder as the application's trust store and
 * points the JVM's default SSL trust settings at it. A store id is looked up in KeyStoreRegistry
 * to get a file name, which acquireDBeaverTruststorePath resolves, converting an old BKS file to
 * JKS on the way when needed. getTrustStoreInstance loads that file and, when it is missing or a
 * rebuild is forced, first runs initDBeaverTruststore. The rebuild drops earlier auto-imported
 * entries and re-imports the OS keychain, the Java CA certificates, extension-provided files and
 * scanned folders under a file lock. Adding or removing a certificate changes the loaded store and
 * then rewrites the whole file.
 */
package com.renritor.model.security.truststore;

import com.renritor.model.security.StaticTLSUtils;
import com.renritor.model.security.truststore.keystore.KeyStoreDescriptor;
import com.renritor.model.security.truststore.keystore.KeyStoreRegistry;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPApplication;
import org.jkiss.dbeaver.model.fs.lock.FileLock;
import org.jkiss.dbeaver.model.fs.lock.FileLockController;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.model.runtime.LoggingProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.dbeaver.utils.RuntimeUtils;
import org.jkiss.utils.CommonUtils;
import org.jkiss.utils.IOUtils;
import org.osgi.framework.Bundle;

/**
 * Controller for local TrustStore that uses java KeyStore API
 */
public class LocalTrustStoreController implements TrustStoreController {

    private static final Log log = Log.getLog(LocalTrustStoreController.class);

    /**
     * Single shared instance; the constructor is private, so every caller goes through this field.
     */
    public static final LocalTrustStoreController INSTANCE = new LocalTrustStoreController();

    /**
     * Used as the fallback id in resolveKeyStoreIdFromPreferenceStore, and the one id for which
     * injectDefaultCerts skips the keychain import.
     */
    public static final String DEFAULT_KEYSTORE_ID = "CA";

    /**
     * Chosen by resolveKeyStoreIdFromPreferenceStore when no id is saved and
     * USE_DBEAVER_TRUSTSTORE is on.
     */
    public static final String CUSTOM_KEYSTORE_ID = "Custom";

    /**
     * Chosen when no id is saved, USE_DBEAVER_TRUSTSTORE is off and the boolean preference
     * "connections.useWinTrustStoreType" is on.
     */
    public static final String WINDOWS_KEYSTORE_ID = "Windows";

    // Truststore files
    public static final String BKS_TRUST_STORE_FILE_NAME = ".dbeaver-trust-store.bks";
    /**
     * When a descriptor's file name equals this, acquireDBeaverTruststorePath first tries to
     * migrate the BKS file above into it.
     */
    public static final String JKS_TRUST_STORE_FILE_NAME = ".dbeaver-trust-store.jks";

    /**
     * Like the macOS name below, it contains "jks", so getStoreType treats a file with either name
     * as the jks type.
     */
    public static final String WINDOWS_JKS_TRUST_STORE_FILE_NAME = ".os-dbeaver-trust-store.jks";
    public static final String MACOS_JKS_TRUST_STORE_FILE_NAME = ".java-dbeaver-trust-store.jks";

    /**
     * isCertificateSupported accepts a file only when its extension is one of these; any other
     * extension is rejected.
     */
    private static final Set<String> SUPPORTED_AUTO_IMPORT_CERTIFICATE_EXTENSIONS = Set.of("crt", "cert", "pem", "txt");

    /**
     * Entries whose alias starts with either prefix are deleted and rebuilt on each re-init, while
     * entries with other aliases are kept. For example, file "root.pem" becomes alias
     * "auto-imported-root.pem".
     */
    private static final String AUTO_IMPORTED_CERT_ALIAS_PREFIX = "auto-imported-";
    /**
     * It does not start with the prefix above, so initDBeaverTruststore has to test both prefixes.
     */
    private static final String JAVA_CA_CERT_ALIAS_PREFIX = "java-ca-auto-imported-";

    @Override
    @NotNull
    public List<CertDescriptor> getCertificates(@Nullable KeyStore activeTruststore) throws DBException {
        // A null store gives an empty list rather than an error.
        if (activeTruststore == null) {
            return Collections.emptyList();
        }

        List<CertDescriptor> certDescriptors = new ArrayList<>();
        try {
            Enumeration<String> aliases = activeTruststore.aliases();
            while (aliases.hasMoreElements()) {
                String certName = aliases.nextElement();
                // KeyStore.getCertificate returns null for an alias with no certificate, and
                // createCertDescriptor then adds a null element, so the list can hold nulls.
                X509Certificate certificate = (X509Certificate) activeTruststore.getCertificate(certName);
                certDescriptors.add(createCertDescriptor(certName, certificate));
            }
        } catch (KeyStoreException e) {
            throw new DBException("Error reading certificate", e);
        }

        return certDescriptors;
    }

    @Override
    public void removeCertificate(@NotNull String keyStoreId, @NotNull KeyStore activeTruststore, @NotNull String alias)
        throws DBException {
        // Throws DBException for an unknown id before the store is touched.
        KeyStoreDescriptor keyStoreDescriptor = getKeyStoreDescriptor(keyStoreId);
        // The path goes through acquireDBeaverTruststorePath, so this call can also trigger the
        // BKS-to-JKS migration.
        removeCertificate(
            activeTruststore,
            alias,
            acquireDBeaverTruststorePath(
                GeneralUtils.getMetadataFolder(),
                keyStoreDescriptor.getFilePath()
            )
        );
    }

    private void removeCertificate(
        @NotNull KeyStore activeTruststore,
        @NotNull String alias,
        @NotNull Path trustStorePath)
        throws DBException {
        // Deletes from the in-memory store first and then rewrites the whole file. A
        // KeyStoreException here means the store was never loaded; a failed save is only logged.
        try {
            activeTruststore.deleteEntry(alias);
            saveToDBeaverTrustStore(activeTruststore, trustStorePath);
        } catch (KeyStoreException e) {
            throw new DBException("Error, Keystore is not initialized", e);
        }
    }

    @Override
    public Collection<X509Certificate> addCertificates(
        @NotNull String keyStoreId,
        @NotNull KeyStore activeTruststore,
        @NotNull String alias,
        @NotNull Path certificate) throws DBException {
        // Entries are added to the in-memory store, then written to the descriptor's file. The
        // parsed certificates are returned to the caller, and a failed save is only logged, not
        // thrown.
        Collection<X509Certificate> certs = addCertificates(activeTruststore, alias, certificate);
        saveToDBeaverTrustStore(
            activeTruststore,
            acquireDBeaverTruststorePath(
                GeneralUtils.getMetadataFolder(),
                getKeyStoreDescriptor(keyStoreId).getFilePath()
            )
        );
        return certs;
    }

    private Collection<X509Certificate> addCertificates(
        @NotNull KeyStore activeTruststore,
        @NotNull String alias,
        @NotNull Path certificate) throws DBException {

        // Holds every certificate read from the file, and is returned even when empty.
        Collection<? extends  X509Certificate> certs;
        try {
            CertificateFactory fac = CertificateFactory.getInstance("X509");
            try (InputStream is = Files.newInputStream(certificate)) {
                // generateCertificates reads all certificates in the stream, so a bundle file with
                // several certificates yields several entries.
                certs = (Collection<? extends X509Certificate>) fac.generateCertificates(is);
                // An empty file is only warned about; the loop below then adds nothing and an
                // empty collection is returned.
                if (certs.isEmpty()) {
                    log.warn("No certificates found in " + certificate);
                }
                // Several certificates get numbered aliases. For example, a three-certificate file
                // with alias "auto-imported-ca.pem" gives "auto-imported-ca.pem-1", "-2" and "-3".
                // setCertificateEntry overwrites a trusted-certificate entry with the same alias,
                // so importing the same file again replaces its entries.
                if (certs.size() != 1) {
                    int suffix = 1;
                    for (X509Certificate x509Certificate : certs) {
                        String realAlias = alias + "-" + suffix++;
                        activeTruststore.setCertificateEntry(
                            realAlias,
                            x509Certificate
                        );
                    }
                } else {
                    // Exactly one certificate keeps the alias unchanged.
                    activeTruststore.setCertificateEntry(
                        alias,
                        certs.iterator().next()
                    );
                }
            }
        } catch (CertificateException e) {
            throw new DBException("Error adding certificates", e);
        } catch (Exception e) {
            throw new DBException("Error adding certificates", e);
        }

        return (Collection<X509Certificate>) certs;
    }

    @Override
    @Nullable
    public KeyStore getTrustStoreInstance(@NotNull String keyStoreId) throws DBException {
        // Uses the default metadata folder and no forced rebuild, so an existing file is loaded as
        // is and a missing one is created first.
        return getTrustStoreInstance(keyStoreId, GeneralUtils.getMetadataFolder(), false);
    }

    @Nullable
    private KeyStore getTrustStoreInstance(@NotNull String keyStoreId, @NotNull Path metadataFolder, boolean forceReinit)
        throws DBException {

        try {
            KeyStoreRegistry keyStoreRegistry = KeyStoreRegistry.getInstance();
            KeyStoreDescriptor keyStoreDescriptor = keyStoreRegistry.getKeyStoreById(keyStoreId);
            if (keyStoreDescriptor == null) {
                throw new DBException("KeyStore with id '" + keyStoreId + "' not found");
            }

            // File name resolution and any migration happen before the store type is chosen,
            // because a failed migration can switch the path back to the BKS file.
            Path trustStoreFilePath = acquireDBeaverTruststorePath(metadataFolder, keyStoreDescriptor.getFilePath());

            String storeType = getStoreType(trustStoreFilePath);
            // The type comes from the file name, and "bks" needs a security provider offering it.
            // Otherwise getInstance throws, and that is wrapped as DBException below.
            KeyStore activeKeystore = KeyStore.getInstance(storeType);

            // A missing file or a forced rebuild writes the file first, so the load below always
            // reads a file that exists.
            if (!Files.exists(trustStoreFilePath) || forceReinit) {
                initDBeaverTruststore(trustStoreFilePath, activeKeystore, keyStoreDescriptor, metadataFolder);
            }
            try (InputStream is = Files.newInputStream(trustStoreFilePath)) {
                // JKS files are written with an empty password, so they are loaded with the same
                // one. Other types load with null, which skips the integrity check.
                activeKeystore.load(is, "jks".equals(storeType) ? "".toCharArray() : null);
            }
            return activeKeystore;
        } catch (GeneralSecurityException | IOException e) {
            throw new DBException("Error getting truststore instance", e);
        }
    }

    @NotNull
    public static String getStoreType(Path trustStore) {
        // Matches "jks" anywhere in the file name. ".dbeaver-trust-store.jks" gives "jks", while
        // ".dbeaver-trust-store.bks" or any name without "jks" gives "bks".
        return trustStore.getFileName().toString().contains("jks") ? "jks" : "bks";
    }

    /**
     * Copies each alias of oldKeystore into activeKeystore under aliasPrefix plus the old alias,
     * replacing entries with the same alias. A KeyStoreException is logged and ends the copy, and
     * entries copied before it stay.
     */
    private static void injectCerts(@NotNull KeyStore activeKeystore, @NotNull KeyStore oldKeystore, @NotNull String aliasPrefix) {
        try {
            Enumeration<String> aliases = oldKeystore.aliases();
            while (aliases.hasMoreElements()) {
                String certName = aliases.nextElement();
                X509Certificate certificate = (X509Certificate) oldKeystore.getCertificate(certName);
                activeKeystore.setCertificateEntry(aliasPrefix + certName, certificate);
            }
        } catch (KeyStoreException e) {
            log.warn("Error reading certificate information", e);
        }
    }

    @NotNull
    private KeyStore getCATrust() throws GeneralSecurityException, IOException {
        // Reads the running JRE's cacerts file. The default keystore type and a null password are
        // used, so its integrity is not checked; a missing file throws IOException to the caller.
        Path filename = Path.of(System.getProperty("java.home")).resolve("lib").resolve("security").resolve("cacerts");
        KeyStore caTrust = KeyStore.getInstance(KeyStore.getDefaultType());
        try (FileInputStream is = new FileInputStream(filename.toFile())) {
            caTrust.load(is, null);
        }
        return caTrust;
    }

    private void initDBeaverTruststore(
        @NotNull Path trustStoreFilePath,
        @NotNull KeyStore activeKeystore,
        @NotNull KeyStoreDescriptor keyStoreDescriptor,
        @NotNull Path metadataFolder)
        throws DBException {
        // The existing store is read before the file is opened for writing, so that entries added
        // by hand are kept. A missing or empty file gives an empty store.
        try (InputStream existing = trustStoreFilePath.toFile().length() > 0 ? new ByteArrayInputStream(Files.readAllBytes(trustStoreFilePath)) : null;
             OutputStream fileOutputStream = Files.newOutputStream(trustStoreFilePath)) {
            // A null stream creates an empty store, and the null password skips the integrity
            // check on the old file.
            activeKeystore.load(existing, null);

            List<CertDescriptor> existCertificates = getCertificates(activeKeystore);
            // Only auto-imported entries are removed, so certificates that have since left their
            // sources disappear, while aliases added by the user survive the rebuild.
            for (CertDescriptor certificate : existCertificates) {
                if (!certificate.getAlias().startsWith(AUTO_IMPORTED_CERT_ALIAS_PREFIX)
                    && !certificate.getAlias().startsWith(JAVA_CA_CERT_ALIAS_PREFIX)) {
                    continue;
                }
                log.trace("Remove exist auto-imported cert: " + certificate.getAlias());
                activeKeystore.deleteEntry(certificate.getAlias());
            }

            // Runs the imports that re-create every auto-imported entry; a DBException from them
            // propagates unchanged.
            injectDefaultCerts(DBWorkbench.getPlatform().getApplication(), activeKeystore, keyStoreDescriptor, metadataFolder);
            // The store is written first by saveToDBeaverTrustStore, which only logs failures. It
            // is then written through the stream opened above, whose failures surface as
            // DBException.
            saveToDBeaverTrustStore(activeKeystore, trustStoreFilePath);
            activeKeystore.store(fileOutputStream, "".toCharArray());
        } catch (GeneralSecurityException | IOException e) {
            throw new DBException("Error creating keystore instance", e);
        }
    }

    /**
     * Returns null for a null certificate. An expired or not-yet-valid certificate, checked
     * against the current time, is still listed but with isValid false.
     */
    private CertDescriptor createCertDescriptor(@NotNull String certName, @Nullable X509Certificate certificate) {
        if (certificate != null) {
            boolean isValid = true;
            try {
                certificate.checkValidity();
            } catch (CertificateNotYetValidException | CertificateExpiredException e) {
                isValid = false;
            }
            return new CertDescriptor(certName, certificate, isValid);
        }
        return null;
    }

    private void saveToDBeaverTrustStore(@NotNull KeyStore activeTruststore, @NotNull Path trustStorePath) {
        // Truncates and rewrites the whole file. JKS stores get the empty password that
        // getTrustStoreInstance loads them with, and other types get null.
        try (OutputStream fileOutputStream = Files.newOutputStream(trustStorePath)) {
            activeTruststore.store(
                fileOutputStream,
                activeTruststore.getType().equals("jks") ? "".toCharArray() : null
            );
        } catch (Exception e) {
            // Errors are swallowed after logging, so callers cannot tell that the file was not
            // updated.
            log.error("Error saving Truststore", e);
        }
    }

    @NotNull
    private static Path acquireDBeaverTruststorePath(@NotNull Path metadataFolder, @NotNull String fileName) {
        // Only the JKS file name triggers migration, which does nothing once the JKS file exists.
        // If migration fails, the BKS path is returned instead, for example
        // ".dbeaver-trust-store.bks" rather than ".dbeaver-trust-store.jks".
        if (JKS_TRUST_STORE_FILE_NAME.equals(fileName)) {
            try {
                migrateToJKSRepositoryIfNotPresent(metadataFolder);
            } catch (KeyStoreException e) {
                log.error("Error migrating truststore to JKS format, reverting to the BKS format", e);
                return metadataFolder.resolve(BKS_TRUST_STORE_FILE_NAME);
            }
        }
        return metadataFolder.resolve(fileName);
    }

    private static void migrateToJKSRepositoryIfNotPresent(@NotNull Path metadataFolder) throws KeyStoreException {
        Path jksTrust = metadataFolder.resolve(JKS_TRUST_STORE_FILE_NAME);
        Path bksTrust = metadataFolder.resolve(BKS_TRUST_STORE_FILE_NAME);
        // Converts only when the JKS file is absent and the BKS file exists, so any other state
        // leaves both files untouched.
        if (!jksTrust.toFile().exists() && bksTrust.toFile().exists()) {
            log.debug("Migrating trust store to JKS format");
            KeyStore newKeyStore = KeyStore.getInstance("jks");
            KeyStore oldKeyStore = KeyStore.getInstance("bks");

            try (OutputStream outputStream = Files.newOutputStream(jksTrust)) {
                try (InputStream is = Files.newInputStream(bksTrust)) {
                    oldKeyStore.load(is, null);
                    newKeyStore.load(null, null);
                    // An empty prefix keeps every alias unchanged. The JKS file is then written
                    // with the empty password that the jks load expects.
                    injectCerts(newKeyStore, oldKeyStore, "");
                    newKeyStore.store(outputStream, "".toCharArray());
                }
            } catch (IOException | NoSuchAlgorithmException | CertificateException e) {
                // Checked errors are rethrown as KeyStoreException, which makes
                // acquireDBeaverTruststorePath fall back to the BKS path.
                throw new KeyStoreException("Error loading keystore truststore", e);
            }
        }
    }

    private LocalTrustStoreController() {}

    private void injectDefaultCerts(
        @NotNull DBPApplication application,
        @NotNull KeyStore activeKeystore,
        @NotNull KeyStoreDescriptor keyStoreDescriptor,
        @NotNull Path metadataFolder) throws GeneralSecurityException, IOException, DBException {

        // The lock owner name joins the product name and the application run id, and the lock
        // lives in the metadata folder.
        FileLockController lockController = new FileLockController(
            GeneralUtils.getProductName() + DBWorkbench.getPlatform().getApplication().getApplicationRunId(),
            metadataFolder);
        // The lock is held for the whole import, keyed by the store's file name, so concurrent
        // auto-imports into that file are serialized.
        try (FileLock ignored = lockController.lock(keyStoreDescriptor.getFilePath(), "certificates auto-import")) {
            // The keychain import needs a non-default id and a store type on the descriptor.
            // load(null, null) opens a platform-backed type from the system, and for a
            // stream-based type it only makes an empty store.
            if (!DEFAULT_KEYSTORE_ID.equals(keyStoreDescriptor.getId()) && CommonUtils.isNotEmpty(keyStoreDescriptor.getStoreType())) {
                //inject in truststore exist certificates
                KeyStore keychain = KeyStore.getInstance(keyStoreDescriptor.getStoreType());
                keychain.load(null, null);
                injectCerts(activeKeystore, keychain, AUTO_IMPORTED_CERT_ALIAS_PREFIX);
            }

            // inject java platform CA certificates
            KeyStore caTrust = getCATrust();
            injectCerts(activeKeystore, caTrust, JAVA_CA_CERT_ALIAS_PREFIX);

            // Extension files and scanned-folder files both get "auto-imported-" plus the file
            // name. When both sources have a file with the same name, the folder import runs later
            // and replaces the earlier entry.
            injectDBeaverProvidedCerts(activeKeystore, metadataFolder);

            //inject in truststore certificates from auto-scanned folders
            injectCertsFromAutoScannedFolders(application, activeKeystore, metadataFolder);
        }
    }

    private void injectDBeaverProvidedCerts(KeyStore activeKeystore, Path metadataFolder) {
        DBPPreferenceStore preferenceStore = DBWorkbench.getPlatform().getPreferenceStore();
        List<ExtendedCertificatesRegistry.CertificateDescriptor> extCertificates = Collections.emptyList();
        // Extension certificates are imported only when both USE_DBEAVER_TRUSTSTORE and
        // LOAD_EXTENDED_CA are on; otherwise the loop runs over an empty list.
        if (preferenceStore.getBoolean(USE_DBEAVER_TRUSTSTORE)
            && preferenceStore.getBoolean(LOAD_EXTENDED_CA)) {
            extCertificates = ExtendedCertificatesRegistry.getInstance().getCertificates();
        }
        for (ExtendedCertificatesRegistry.CertificateDescriptor cert : extCertificates) {
            Bundle bundle = Platform.getBundle(cert.contributor().getName());
            // StaticTLSUtils resolves each certificate to a file in the metadata folder. It is
            // given a loader that reads "tls/" plus the local file name from the contributing
            // bundle and returns null when that stream cannot be opened.
            Path caCertFile = StaticTLSUtils.getStaticCertFile(
                new LoggingProgressMonitor(log),
                metadataFolder,
                localFile -> {
                    try {
                        return bundle.getResource("tls/" + localFile).openStream();
                    } catch (IOException e) {
                        log.debug(e);
                        return null;
                    }
                },
                cert.localFolder(),
                cert.url()
            );
            // A null or missing result is skipped. Existing files go through
            // autoImportCertificate, so the extension filter and the alias prefix apply to them
            // too.
            if (caCertFile != null && Files.exists(caCertFile)) {
                autoImportCertificate(caCertFile, activeKeystore, metadataFolder);
            }
        }
    }

    public void initializeTrustStore(@NotNull DBPApplication application) throws DBException {
        // Create default trust store

        Path workspacePath = application.getDefaultWorkingFolder();
        // Without a working folder there is no place for the store, so nothing is initialized.
        if (workspacePath == null) {
            return;
        }

        Path metadataFolder;
        // The workspace's own metadata folder is used only when it is on the default file system;
        // otherwise the default metadata folder is used.
        if (IOUtils.isFileFromDefaultFS(workspacePath)) {
            metadataFolder = GeneralUtils.getMetadataFolder(workspacePath);
        } else {
            metadataFolder = GeneralUtils.getMetadataFolder();
        }

        DBPPreferenceStore preferenceStore = DBWorkbench.getPlatform().getPreferenceStore();
        // This can write a derived id back to the preferences.
        String keyStoreId = resolveKeyStoreIdFromPreferenceStore(preferenceStore);

        KeyStoreRegistry keyStoreRegistry = KeyStoreRegistry.getInstance();
        KeyStoreDescriptor keyStoreDescriptor = keyStoreRegistry.getKeyStoreById(keyStoreId);
        if (keyStoreDescriptor == null) {
            throw new DBException("KeyStore with id '" + keyStoreId + "' not found");
        }

        // Re-init cert storage if needed
        getTrustStoreInstance(keyStoreId, metadataFolder, true);

        Path trustStoreFilePath = acquireDBeaverTruststorePath(metadataFolder, keyStoreDescriptor.getFilePath());
        // Reset default trust store
        useCustomTrustStoreIfStoreExists(trustStoreFilePath);
    }

    @NotNull
    public String resolveKeyStoreIdFromPreferenceStore(@NotNull DBPPreferenceStore preferenceStore) {
        String keyStoreId = preferenceStore.getString(PREFERENCE_TRUST_STORE_ID);
        // A saved id always wins over the boolean preferences.
        if (CommonUtils.isNotEmpty(keyStoreId)) {
            return keyStoreId;
        }

        // Priority is Custom, then Windows, then CA. For example, with no saved id,
        // USE_DBEAVER_TRUSTSTORE off and useWinTrustStoreType on, the result is "Windows".
        if (preferenceStore.getBoolean(USE_DBEAVER_TRUSTSTORE)) {
            keyStoreId = CUSTOM_KEYSTORE_ID;
        } else if (preferenceStore.getBoolean("connections.useWinTrustStoreType")) {
            keyStoreId = WINDOWS_KEYSTORE_ID;
        } else {
            keyStoreId = DEFAULT_KEYSTORE_ID;
        }

        // The derived id is saved, so later calls return it directly even if the boolean
        // preferences change.
        preferenceStore.setValue(PREFERENCE_TRUST_STORE_ID, keyStoreId);
        return keyStoreId;
    }

    private void injectCertsFromAutoScannedFolders(
        @NotNull DBPApplication application,
        @NotNull KeyStore activeKeystore,
        @NotNull Path metadataFolder)
        throws DBException {
        List<Path> trustCertsRootFolders = null;

        // Only applications implementing DBPTrustedCertsProvider supply folders; for others, or a
        // null list, nothing is scanned.
        if (application instanceof DBPTrustedCertsProvider trustedCertsProvider) {
            trustCertsRootFolders = trustedCertsProvider.getCertificatesRootFolders();
        }
        if (trustCertsRootFolders == null) {
            return;
        }

        List<Path> customCertFolders = new ArrayList<>();

        // Each root contributes two candidate folders, CUSTOM_CERTS_FOLDER and
        // CUSTOM_CERTS_FOLDER2.
        for (Path trustCertsRootFolder : trustCertsRootFolders) {
            customCertFolders.add(trustCertsRootFolder.resolve(DBPTrustedCertsProvider.CUSTOM_CERTS_FOLDER));
            customCertFolders.add(trustCertsRootFolder.resolve(DBPTrustedCertsProvider.CUSTOM_CERTS_FOLDER2));
        }

        // The system certificate folder is added only for single-user Linux or macOS runs, and
        // only while the system property is unset or parses as true.
        if (!application.isMultiuser()
            && (RuntimeUtils.isLinux() || RuntimeUtils.isMacOS())
            && Boolean.parseBoolean(
            System.getProperty(SYSTEM_PROPERTY_USE_SYSTEM_CERTS, "true"))
        ) {
            // Import system certificates
            customCertFolders.add(Path.of(DBPTrustedCertsProvider.CUSTOM_CERTS_UNIX));
        }

        boolean certFoldersEmpty = true;

        try {
            for (Path customCertFolder : customCertFolders) {
                // A single existing folder with content is enough to import. An IOException from
                // the emptiness check stops the whole scan with a DBException.
                if (Files.exists(customCertFolder) && !IOUtils.isFolderEmpty(customCertFolder)) {
                    certFoldersEmpty = false;
                }
            }
        } catch (IOException e) {
            throw new DBException("Error checking custom certificates folder", e);
        }

        if (certFoldersEmpty) {
            return;
        }

        importCustomCertificates(activeKeystore, metadataFolder, customCertFolders);
    }

    /**
     * Read with Boolean.parseBoolean and a default of "true", so any value other than "true" in
     * any case turns the system folder import off.
     */
    private static final String SYSTEM_PROPERTY_USE_SYSTEM_CERTS = "dbeaver.security.useSystemCerts";

    /**
     * Each folder is listed on its own. The listing is not recursive, so subfolders are skipped by
     * the filter, and an error in one folder is logged while the remaining folders are still
     * processed.
     */
    private void importCustomCertificates(@NotNull KeyStore dbeaverKeyStore, @NotNull Path metadataFolder, @NotNull List<Path> customCertFolders) {
        for (Path customCertFolder : customCertFolders) {
            try {
                if (Files.exists(customCertFolder)) {
                    try (DirectoryStream<Path> files = Files.newDirectoryStream(customCertFolder)) {
                        files.forEach(certPath -> {
                            // The filter runs without logging here, so files with other extensions
                            // in shared folders do not fill the log; autoImportCertificate checks
                            // again with logging on.
                            if (isCertificateSupported(certPath, false)) {
                                autoImportCertificate(certPath, dbeaverKeyStore, metadataFolder);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                log.error("Error reading trust certificates folder " + customCertFolder, e);
            }
        }

    }

    /**
     * Adds to the in-memory store only; the caller's rebuild writes the file. Any failure is
     * logged and reported as false instead of thrown.
     */
    private boolean autoImportCertificate(@NotNull Path certPath, @NotNull KeyStore dbeaverKeyStore, @NotNull Path metadataFolder) {
        try {
            if (!isCertificateSupported(certPath, true)) {
                return false; // Unsupported certificate file
            }
            log.debug("Loading certificate: " + certPath.toAbsolutePath());
            // The alias is the prefix plus the bare file name, for example "/certs/root.pem"
            // becomes "auto-imported-root.pem". A file with several certificates gets numbered
            // suffixes from addCertificates.
            String certName = AUTO_IMPORTED_CERT_ALIAS_PREFIX + certPath.getFileName().toString();

            // Add the file's certificates to the key store
            addCertificates(dbeaverKeyStore, certName, certPath);

            return true;
        } catch (Exception e) {
            log.error("Error loading certificate '" + certPath.toAbsolutePath() + "'", e);
            return false;
        }
    }

    /**
     * Checks if a certificate file is supported for import.
     * <p>
     * A certificate is considered supported if it meets the following criteria:
     * - It is a file (not a directory).
     * - It is not a hidden file.
     * - If it is a symbolic link, the target of the link is extracted.
     * - It has one of the supported file extensions defined in SUPPORTED_AUTO_IMPORT_CERTIFICATE_EXTENSIONS.
     *
     * @param path        A {@link Path} instance pointing to the file or target file.
     * @param logProblems whether problems are logged.
     * @return true if the certificate is supported, false otherwise.
     */
    private static boolean isCertificateSupported(@NotNull Path path, boolean logProblems) {
        // Files.isDirectory follows links, so a link to a directory is also rejected here.
        if (Files.isDirectory(path)) {
            return false; // This is a directory
        }
        try {
            if (Files.isHidden(path)) {
                return false; // This is hidden file
            }
        } catch (IOException e) {
            // Failing to read the hidden flag is not fatal, and the checks continue.
            if (logProblems) {
                log.debug("Unable to determine if file is hidden: " + path, e);
            }
        }
        if (Files.isSymbolicLink(path)) {
            try {
                // Only one level of link is read, and the target is returned as stored, so the
                // extension is taken from the target's name. For example, link "ca" to "ca.pem" is
                // accepted; if the link cannot be read, the link's own name is used.
                path = Files.readSymbolicLink(path);
            } catch (IOException e) {
                if (logProblems) {
                    log.debug("Unable to resolve symbolic link " + path, e);
                }
            }
        }
        String extension = IOUtils.getFileExtension(path);
        // Only a missing extension is logged; a present but unsupported extension returns false
        // quietly below.
        if (CommonUtils.isEmpty(extension)) {
            if (logProblems) {
                log.debug(
                    "Unsupported file extension: "
                        + path
                        + "; only "
                        + String.join(
                        ", ",
                        SUPPORTED_AUTO_IMPORT_CERTIFICATE_EXTENSIONS)
                        + " are supported");
            }
            return false;
        }

        return SUPPORTED_AUTO_IMPORT_CERTIFICATE_EXTENSIONS.contains(extension);
    }

    public void changeTrustStoreIfNeeded() {
        // Runs only when neither JSSE trust store property is already set, so a store given at JVM
        // start keeps priority, and only when USE_DBEAVER_TRUSTSTORE is on. An unknown id is
        // ignored without error.
        if (CommonUtils.isEmpty(System.getProperty("javax.net.ssl.trustStore")) && CommonUtils.isEmpty(System.getProperty("javax.net.ssl.trustStoreType"))
            && DBWorkbench.getPlatform().getPreferenceStore().getBoolean(USE_DBEAVER_TRUSTSTORE)) {
            String keyStoreId = resolveKeyStoreIdFromPreferenceStore(DBWorkbench.getPlatform().getPreferenceStore());
            KeyStoreDescriptor keyStoreDescriptor = KeyStoreRegistry.getInstance().getKeyStoreById(keyStoreId);
            if (keyStoreDescriptor != null) {
                useCustomTrustStoreIfStoreExists(
                    acquireDBeaverTruststorePath(GeneralUtils.getMetadataFolder(), keyStoreDescriptor.getFilePath())
                );
            }
        }
    }

    private void useCustomTrustStoreIfStoreExists(@NotNull Path trustStoreFile) {
        // A missing file leaves the JVM properties unchanged. The type written matches
        // getStoreType, so "jks" or "bks" follows the file name.
        if (Files.exists(trustStoreFile)) {
            System.setProperty("javax.net.ssl.trustStore", trustStoreFile.toAbsolutePath().toString());
            System.setProperty("javax.net.ssl.trustStoreType", getStoreType(trustStoreFile));
        }
    }

    @NotNull
    private KeyStoreDescriptor getKeyStoreDescriptor(@NotNull String keyStoreId) throws DBException {
        // Unknown ids become DBException, and the public add and remove methods rely on this
        // before touching the file.
        KeyStoreDescriptor keyStoreDescriptor = KeyStoreRegistry.getInstance().getKeyStoreById(keyStoreId);
        if (keyStoreDescriptor == null) {
            throw new DBException("KeyStore with id '" + keyStoreId + "' not found");
        }
        return keyStoreDescriptor;
    }
}
