/*
 * Manages the application's own file-based trust store in the metadata folder, and reads the JDK's
 * cacerts store. Each request for the store path goes through acquireDBeaverTruststorePath, which
 * first migrates an old BKS file to JKS when needed. On first use the store file is created and
 * seeded with the cacerts entries. Every add or remove changes the in-memory KeyStore and then
 * rewrites the whole file. At startup, initializeTrustStore gathers candidate certificate folders;
 * importCustomCertificates then rebuilds the auto-imported entries under a file lock and, if any
 * import succeeded, points the JVM-wide javax.net.ssl trust store properties at the file.
 */
package com.renritor.model.cert.controller;

import com.renritor.model.cert.model.CertDescriptor;
import com.renritor.model.security.StaticTLSUtils;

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
import java.util.concurrent.atomic.AtomicBoolean;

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

public class LocalTrustStoreController implements TrustStoreController {

    private static final Log log = Log.getLog(LocalTrustStoreController.class);

    /**
     * Single shared instance. The constructor is private, so every caller uses this object, and it
     * holds no mutable fields: all state lives in the KeyStore objects passed in and in the files
     * on disk.
     */
    public static final LocalTrustStoreController INSTANCE = new LocalTrustStoreController();
    /**
     * Legacy file name. It is read only during migration, or returned as the store path when that
     * migration fails; getStoreType maps it to "bks".
     */
    public static final String BKS_TRUST_STORE_FILE_NAME = ".dbeaver-trust-store.bks";
    public static final String JKS_TRUST_STORE_FILE_NAME = ".dbeaver-trust-store.jks";
    /**
     * Extensions accepted for automatic import, matched exactly against the file extension. Files
     * with any other extension, with no extension, or whose names start with a dot are skipped.
     */
    private static final Set<String> SUPPORTED_AUTO_IMPORT_CERTIFICATE_EXTENSIONS = Set.of("crt", "cert", "pem", "txt");
    /**
     * Marks entries created by automatic import. importCustomCertificates deletes every entry with
     * this prefix before re-importing, while entries under other aliases survive.
     */
    private static final String AUTO_IMPORTED_CERT_ALIAS_PREFIX = "auto-imported-";
    /**
     * Read in initializeTrustStore with a default of "true". Because Boolean.parseBoolean is used,
     * any value other than a case-insensitive "true" leaves out the system certificate folder.
     */
    private static final String SYSTEM_PROPERTY_USE_SYSTEM_CERTS = "dbeaver.security.useSystemCerts";

    /**
     * Builds one descriptor per alias, in the store's enumeration order; a null store gives an
     * empty list rather than an error. The result is a separate list, so callers such as
     * importCustomCertificates can delete store entries while iterating it.
     */
    @NotNull
    @Override
    public List<CertDescriptor> getCertificates(@Nullable KeyStore activeTruststore) throws DBException {
        if (activeTruststore == null) {
            return Collections.emptyList();
        }
        ArrayList<CertDescriptor> certDescriptors = new ArrayList<CertDescriptor>();
        try {
            Enumeration<String> aliases = activeTruststore.aliases();
            while (aliases.hasMoreElements()) {
                String certName = aliases.nextElement();
                // createCertDescriptor turns a null certificate into a null element of the list.
                X509Certificate certificate = (X509Certificate) activeTruststore.getCertificate(certName);

                certDescriptors.add(createCertDescriptor(certName, certificate));
            }

            return certDescriptors;
        } catch (KeyStoreException e) {
            throw new DBException("Error reading certificate", e);
        }
    }


    /**
     * Uses the default metadata folder; importCustomCertificates calls the private overload with
     * its own folder instead.
     */
    @Override
    public void removeCertificate(@NotNull KeyStore activeTruststore, @NotNull String alias) throws DBException {
        removeCertificate(activeTruststore, alias,  GeneralUtils.getMetadataFolder());
    }

    /**
     * saveToDBeaverTrustStore only logs save errors, so a normal return means the entry is gone
     * from memory, not necessarily from disk.
     */
    private void removeCertificate(@NotNull KeyStore activeTruststore, @NotNull String alias, @NotNull Path metadataFolder) throws DBException {
        try {
            activeTruststore.deleteEntry(alias);
            saveToDBeaverTrustStore(activeTruststore, metadataFolder);
        } catch (KeyStoreException e) {
            throw new DBException("Error, Keystore is not initialized", e);
        }
    }

    /**
     * Parses every certificate in the file, stores each under a derived alias, saves the store and
     * returns the parsed certificates.
     */
    @Override
    public Collection<X509Certificate> addCertificates(@NotNull KeyStore activeTruststore, @NotNull String alias, @NotNull Path certificate) throws DBException {
        return addCertificates(activeTruststore, alias, certificate, GeneralUtils.getMetadataFolder());
    }

    private Collection<X509Certificate> addCertificates(@NotNull KeyStore activeTruststore, @NotNull String alias, @NotNull Path certificate, @NotNull Path metadataFolder) throws DBException {
        CertificateFactory factory;
        try {
            // generateCertificates accepts DER or PEM input and can return several certificates
            // from one file, such as a PEM bundle.
            factory = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            throw new DBException("Error adding certificates", e);
        }
        try (InputStream inputStream = Files.newInputStream(certificate)) {
            Collection<X509Certificate> certs = (Collection<X509Certificate>) factory.generateCertificates(inputStream);
            if (certs.isEmpty()) {
                log.warn("No certificates found in " + certificate);
            }

            // Exactly one certificate keeps the alias as given; any other count gets numbered
            // aliases. For example, alias "root" with three certificates yields "root-1", "root-2"
            // and "root-3". With zero certificates the loop adds nothing, but the store is still
            // saved.
            if (certs.size() != 1) {
                // Alias should be unique
                int suffix = 1;
                for (var x509Certificate : certs) {
                    String realAlias = alias + '-' + suffix++;
                    // setCertificateEntry replaces an existing certificate entry with the same
                    // alias, so re-adding a file overwrites earlier entries instead of duplicating
                    // them.
                    activeTruststore.setCertificateEntry(realAlias, x509Certificate);
                }
            } else {
                activeTruststore.setCertificateEntry(alias, certs.iterator().next());
            }

            saveToDBeaverTrustStore(activeTruststore, metadataFolder);
            return certs;
        } catch (Exception e) {
            // Parse errors and KeyStore rejections are both wrapped here; entries set before the
            // failure remain in the in-memory store.
            throw new DBException("Error adding certificates", e);
        }
    }


    /**
     * Resolves against the default metadata folder.
     */
    @Override
    @Nullable
    public KeyStore getTrustStoreInstance(@NotNull TrustType trustType) throws DBException {
        return getTrustStoreInstance(trustType, GeneralUtils.getMetadataFolder());
    }

    /**
     * For CA, returns a freshly loaded copy of the JDK cacerts. For DBEAVER, returns the
     * application's file store, creating the file first if needed. Any other trust type gives
     * null.
     */
    @Nullable
    private KeyStore getTrustStoreInstance(@NotNull TrustType trustType, @NotNull Path metadataFolder) throws DBException {
        KeyStore activeKeystore;
        try {
            switch (trustType) {
                case CA -> activeKeystore = getCATrust();
                case DBEAVER -> {
                    // Resolving the path can convert a BKS file to JKS as a side effect, so the
                    // store type is taken from the returned path rather than assumed.
                    final Path trustStore = acquireDBeaverTruststorePath(metadataFolder);
                    final String storeType = getStoreType(trustStore);
                    activeKeystore = KeyStore.getInstance(storeType);
                    // A missing file is created and filled with the cacerts entries, then loaded
                    // below like any existing file.
                    if (!Files.exists(trustStore)) {
                        initDBeaverTruststore(trustStore, activeKeystore);
                    }

                    try (InputStream inputStream = Files.newInputStream(trustStore)) {
                        // JKS files are opened with the same password they are written with; BKS
                        // files are loaded without one.
                        activeKeystore.load(inputStream, "jks".equals(storeType) ? "".toCharArray() : null);
                    }
                }
                default -> {
                    return null;
                }
            }
        } catch (GeneralSecurityException | IOException e) {
            throw new DBException("Error getting truststore instance", e);
        }
        return activeKeystore;
    }

    /**
     * Chooses the KeyStore type from the file name alone: any name containing "jks" gives "jks"
     * and every other name gives "bks", so ".dbeaver-trust-store.bks" gives "bks".
     */
    @NotNull
    public static String getStoreType(Path trustStore) {
        return trustStore.getFileName().toString().contains("jks") ? "jks" : "bks";
    }


    /**
     * Copies all cacerts entries into the given store; it is used only when the file store is
     * first created.
     */
    private void injectCACerts(@NotNull KeyStore activeKeystore) throws GeneralSecurityException, IOException {
        KeyStore caTrust = getCATrust();

        injectCerts(activeKeystore, caTrust);
    }

    /**
     * Copies each certificate under its original alias, overwriting any same-named entry in the
     * target. A KeyStoreException stops the copy part-way and is only logged, so the target may
     * end up with a subset of the source.
     */
    private static void injectCerts(@NotNull KeyStore activeKeystore, KeyStore oldKeystore) {
        try {
            Enumeration<String> aliases = oldKeystore.aliases();
            while (aliases.hasMoreElements()) {
                String certName = aliases.nextElement();
                final X509Certificate certificate = (X509Certificate) oldKeystore.getCertificate(certName);
                activeKeystore.setCertificateEntry(certName, certificate);
            }
        } catch (KeyStoreException e) {
            log.warn("Error reading certificate information", e);
        }
    }

    /**
     * Loads cacerts from under java.home on each call, using the platform default KeyStore type.
     * Loading with a null password skips the integrity check but still reads the trusted
     * certificates.
     */
    private @NotNull KeyStore getCATrust() throws GeneralSecurityException, IOException {
        final Path filename =
            Path.of(System.getProperty("java.home")).resolve("lib").resolve("security").resolve("cacerts");

        final KeyStore caTrust = KeyStore.getInstance(KeyStore.getDefaultType());
        try (FileInputStream fileInputStream =
            new FileInputStream(filename.toFile())) {
            caTrust.load(fileInputStream, null);
        }
        return caTrust;
    }

    private void initDBeaverTruststore(@NotNull Path trustStore, @NotNull KeyStore activeKeystore) throws DBException {
        try {
            try (OutputStream outputStream = Files.newOutputStream(trustStore)) {
                // load(null, null) initialises an empty store, which a KeyStore requires before
                // entries can be set or the store written.
                activeKeystore.load(null, null);
                injectCACerts(activeKeystore);
                activeKeystore.store(outputStream, "".toCharArray());
            }
        } catch (GeneralSecurityException | IOException e) {
            throw new DBException("Error creating keystore instance", e);
        }
    }

    /**
     * Marks a certificate invalid only when the current time falls outside its validity period;
     * nothing else is checked. Returns null for a null certificate.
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

    /**
     * Writes the whole store over the file at the freshly resolved path, so after a migration the
     * JKS file is the one written. Failures are logged and not rethrown, so callers cannot tell
     * that the save failed.
     */
    private void saveToDBeaverTrustStore(@NotNull KeyStore activeTruststore, @NotNull Path metadataFolder) {
        final Path dBeaverTrustStorePath = acquireDBeaverTruststorePath(metadataFolder);
        try (OutputStream fileOutputStream = Files.newOutputStream(dBeaverTrustStorePath)) {
            // Uses the same password choice as the load in getTrustStoreInstance, so a saved JKS
            // file can be reopened.
            activeTruststore.store(fileOutputStream, activeTruststore.getType().equals("jks") ? "".toCharArray() : null);
        } catch (Exception e) {
            log.error("Error saving Truststore", e);
        }
    }

    @NotNull
    public static Path acquireDBeaverTruststorePath() {
        final Path metadataFolder = GeneralUtils.getMetadataFolder();
        return acquireDBeaverTruststorePath(metadataFolder);
    }
    /**
     * Runs the migration check on every call, then returns the JKS path, or the BKS path if the
     * migration threw. For example, with only the BKS file present, the first call writes the JKS
     * copy and returns its path; later calls find the JKS file and skip migration.
     */
    @NotNull

    private static Path acquireDBeaverTruststorePath(@NotNull Path metadataFolder) {
        try {
            migrateToJKSRepositoryIfNotPresent(metadataFolder);
        } catch (KeyStoreException e) {
            log.error("Error migrating truststore to JKS format, reverting to the BKS format", e);
            return metadataFolder.resolve(BKS_TRUST_STORE_FILE_NAME);
        }
        return metadataFolder.resolve(JKS_TRUST_STORE_FILE_NAME);
    }

    /**
     * Migrates only when the JKS file is absent and the BKS file exists, and leaves the BKS file
     * in place. Loading and conversion errors are rethrown as KeyStoreException so the caller can
     * fall back to the BKS path.
     */
    private static void migrateToJKSRepositoryIfNotPresent(@NotNull Path metadataFolder) throws KeyStoreException {
        final Path jksTrust = metadataFolder.resolve(JKS_TRUST_STORE_FILE_NAME);
        final Path bksTrust = metadataFolder.resolve(BKS_TRUST_STORE_FILE_NAME);
        if (jksTrust.toFile().exists() || !bksTrust.toFile().exists()) {
            // nothing to migrate
            return;
        }
        log.debug("Migrating trust store to JKS format");

        final KeyStore newKeyStore = KeyStore.getInstance("jks");
        final KeyStore oldKeyStore = KeyStore.getInstance("bks");
        try (OutputStream outputStream = Files.newOutputStream(jksTrust)) {
            try (InputStream inputStream = Files.newInputStream(bksTrust)) {
                oldKeyStore.load(inputStream, null);
                // The new store must be initialised empty before injectCerts can set entries into
                // it.
                newKeyStore.load(null, null);
                injectCerts(newKeyStore, oldKeyStore);
                newKeyStore.store(outputStream, "".toCharArray());
            }

        } catch (IOException | NoSuchAlgorithmException | CertificateException e) {
            throw new KeyStoreException("Error loading keystore truststore", e);
        }
    }

    private LocalTrustStoreController() {
    }


    /**
     * Startup entry point. It returns without touching any store when the application has no
     * working folder, provides no certificate root folders, or every candidate folder is missing
     * or empty; otherwise it hands the folders to importCustomCertificates.
     */
    public void initializeTrustStore(@NotNull DBPApplication application) throws DBException {
        Path workspacePath = application.getDefaultWorkingFolder();
        if (workspacePath == null) {
            return;
        }
        Path metadataFolder;
        // Workspaces on another file system fall back to the default metadata folder.
        if (IOUtils.isFileFromDefaultFS(workspacePath)) {
            metadataFolder = GeneralUtils.getMetadataFolder(workspacePath);
        } else {
            metadataFolder = GeneralUtils.getMetadataFolder();
        }

        List<Path> trustCertsRootFolders = null;
        if (application instanceof DBPTrustedCertsProvider trustedCertsProvider) {
            trustCertsRootFolders = trustedCertsProvider.getCertificatesRootFolders();
        }
        if (trustCertsRootFolders == null) {
            return;
        }
        // Each root contributes two candidate folders, so n roots give 2n entries before the
        // optional system folder is added.
        List<Path> customCertFolders = new ArrayList<>();
        // Legacy (custom-certs) and new (custom) folders are supported
        for (Path trustCertsRootFolder : trustCertsRootFolders) {
            customCertFolders.add(trustCertsRootFolder.resolve(DBPTrustedCertsProvider.CUSTOM_CERTS_FOLDER));
            customCertFolders.add(trustCertsRootFolder.resolve(DBPTrustedCertsProvider.CUSTOM_CERTS_FOLDER2));
        }

        // The system folder is added only for single-user runs on Linux or macOS, and only when
        // the property allows it.
        if (!application.isMultiuser() && (RuntimeUtils.isLinux() || RuntimeUtils.isMacOS())
            && Boolean.parseBoolean(System.getProperty(SYSTEM_PROPERTY_USE_SYSTEM_CERTS, "true"))
        ) {
            // On Linux and MacOS, system certificates from /etc/ssl/certs are imported in single-user mode only.
            customCertFolders.add(Path.of(DBPTrustedCertsProvider.CUSTOM_CERTS_UNIX));
        }

        boolean certFoldersEmpty = true;
        try {
            for (Path customCertFolder : customCertFolders) {
                // Only existence and non-emptiness are checked here. A folder holding only
                // unsupported files still passes, and such files are filtered out later in
                // importCustomCertificates.
                if (Files.exists(customCertFolder) && !IOUtils.isFolderEmpty(customCertFolder)) {
                    certFoldersEmpty = false;
                }
            }
        } catch (IOException e) {
            throw new DBException("Error checking custom certificates folder", e);
        }
        // Registry certificates are not counted by this check, so they are imported only when some
        // certificate folder has files.
        if (certFoldersEmpty) {
            // If the folders are absent or empty, it makes no sense to create a new truststore
            return;
        }

        importCustomCertificates(metadataFolder, customCertFolders);
    }

    /**
     * Works in three phases. It first checks that something could be imported, then rebuilds the
     * auto-imported entries under a file lock, and finally switches the JVM to the file store if
     * any import succeeded.
     */
    private void importCustomCertificates(Path metadataFolder, List<Path> customCertFolders) throws DBException {
        // AtomicBoolean serves as a flag that the forEach lambdas can set, since captured locals
        // must be effectively final.
        AtomicBoolean atLeastOneCertificateFound = new AtomicBoolean(false);

        DBPPreferenceStore preferenceStore = DBWorkbench.getPlatform().getPreferenceStore();

        List<ExtendedCertificatesRegistry.CertificateDescriptor> extCertificates = Collections.emptyList();
        // Detect whether we should import some files
        if (preferenceStore.getBoolean(USE_DBEAVER_TRUSTSTORE)
            && preferenceStore.getBoolean(LOAD_EXTENDED_CA)) {
            // Reached only when both preferences are on. A non-empty registry list sets the flag,
            // which skips the folder scan below because one source is enough.
            extCertificates = ExtendedCertificatesRegistry.getInstance().getCertificates();
            if (!CommonUtils.isEmpty(extCertificates)) {
                atLeastOneCertificateFound.set(true);
            }
        }

        if (!atLeastOneCertificateFound.get()) {
            for (Path customCertFolder : customCertFolders) {
                try {
                    if (Files.exists(customCertFolder)) {
                        try (DirectoryStream<Path> files = Files.newDirectoryStream(customCertFolder)) {
                            // Applies the name and extension filters of autoImportCertificate, but
                            // not its directory check, to find one candidate without parsing
                            // anything.
                            files.forEach(certPath -> {
                                final String extension = IOUtils.getFileExtension(certPath);
                                if (CommonUtils.isEmpty(extension)) {
                                    return;
                                }
                                if (certPath.getFileName().toString().startsWith(".")) {
                                    return;
                                }

                                if (!SUPPORTED_AUTO_IMPORT_CERTIFICATE_EXTENSIONS.contains(extension)) {
                                    return;
                                }
                                atLeastOneCertificateFound.set(true);
                            });
                        }
                    }
                } catch (Exception e) {
                    // A folder that fails to list is logged, and the scan continues with the next
                    // folder.
                    log.error("Error reading trust certificates folder", e);
                }
            }
        }

        if (!atLeastOneCertificateFound.get()) {
            // If the folders are absent or empty, it makes no sense to create a new truststore
            return;
        }

        AtomicBoolean atLeastOneCertificateImported = new AtomicBoolean(false);

        // The controller is keyed by product name plus application run id and lives in the
        // metadata folder. The lock is named after the JKS file and is held to the end of the try
        // block, covering the removals and all imports.
        FileLockController lockController =new FileLockController(GeneralUtils.getProductName() + DBWorkbench.getPlatform().getApplication().getApplicationRunId(), metadataFolder);

        try (FileLock fileLock = lockController.lock(JKS_TRUST_STORE_FILE_NAME, "certificates auto-import")) {
            KeyStore dbeaverKeyStore = getTrustStoreInstance(TrustType.DBEAVER, metadataFolder);
            if (dbeaverKeyStore == null) {
                throw new DBException("DBeaver keystore not found");
            }

            // Remove auto-imported certificates
            List<CertDescriptor> existCertificates = getCertificates(dbeaverKeyStore);
            // Iterates the snapshot list rather than the store's alias enumeration, so entries can
            // be deleted inside the loop. Each removal rewrites the file, so k stale entries mean
            // k writes.
            for (CertDescriptor certificate : existCertificates) {
                if (certificate.getAlias().startsWith(AUTO_IMPORTED_CERT_ALIAS_PREFIX)) {
                    log.trace("Remove exist auto-imported cert: " + certificate.getAlias());
                    removeCertificate(dbeaverKeyStore, certificate.getAlias(), metadataFolder);
                }
            }

            // Import extended certificates
            for (var cert : extCertificates) {
                // Each registry entry names its contributing bundle, whose "tls/" resources act as
                // the local source for the certificate file.
                Bundle bundle = Platform.getBundle(cert.contributor().getName());

                // The returned path may be null or may point to a missing file; only an existing
                // file is imported.
                Path caCertFile = StaticTLSUtils.getStaticCertFile(
                    new LoggingProgressMonitor(log),
                    metadataFolder,
                    localFile -> {
                        try {
                            // Returns null, after logging at debug level, when the bundled
                            // resource cannot be opened.
                            return bundle.getResource("tls/" + localFile).openStream();
                        } catch (IOException e) {
                            log.debug(e);
                            return null;
                        }
                    },
                    cert.localFolder(),
                    cert.url()
                );
                if (caCertFile != null && Files.exists(caCertFile)) {
                    // Registry certificates go through the same filters and alias prefix as folder
                    // files, so they too are removed and re-added on the next run.
                    if (autoImportCertificate(caCertFile, dbeaverKeyStore, metadataFolder)) {
                        atLeastOneCertificateImported.set(true);
                    }
                }
            }

            // Import new auto-imported certificates
            for (Path customCertFolder : customCertFolders) {
                try {
                    // Missing or empty folders are skipped, but an I/O error during this check
                    // aborts the whole import after the lock is released.
                    if (!Files.exists(customCertFolder) || IOUtils.isFolderEmpty(customCertFolder)) {
                        continue;
                    }
                } catch (IOException e) {
                    throw new DBException("Error reading trust certificates folder", e);
                }


                // Every folder entry is offered to autoImportCertificate, which skips anything it
                // cannot import. A listing error is logged and the next folder is tried.
                try (DirectoryStream<Path> files = Files.newDirectoryStream(customCertFolder)) {
                    files.forEach(certPath -> {
                        boolean imported = autoImportCertificate(certPath, dbeaverKeyStore, metadataFolder);
                        if (imported) {
                            atLeastOneCertificateImported.set(true);
                        }
                    });
                } catch (Exception e) {
                    log.error("Error initializing trust store", e);
                }
            }
        }

        // The JVM properties change only if some certificate was actually imported, not merely
        // found.
        if (atLeastOneCertificateImported.get()) {
            log.debug("Custom certificates found, custom trust store will be used");
            useCustomTrustStoreIfStoreExists(metadataFolder);
        }
    }

    /**
     * Skips directories, dot-files and unsupported extensions, then imports the file under the
     * prefix plus its file name. For example, "ca.pem" becomes "auto-imported-ca.pem", or
     * "auto-imported-ca.pem-1", "-2" and so on for a bundle. Every exception is logged and
     * reported as false, so one bad file does not stop the others.
     */
    private boolean autoImportCertificate(@NotNull Path certPath, @NotNull KeyStore dbeaverKeyStore, @NotNull Path metadataFolder) {
        try {
            if (Files.isDirectory(certPath)) {
                return false;
            }
            if (certPath.getFileName().toString().startsWith(".")) {
                return false;
            }
            final String certExtension = IOUtils.getFileExtension(certPath);
            if (CommonUtils.isEmpty(certExtension)) {
                return false;
            }
            if (!SUPPORTED_AUTO_IMPORT_CERTIFICATE_EXTENSIONS.contains(certExtension)) {
                log.debug("Unsupported file extension: " + certPath + ", only" +
                    SUPPORTED_AUTO_IMPORT_CERTIFICATE_EXTENSIONS + " are supported");
                return false;
            }
            log.debug("Loading certificate: " + certPath.toAbsolutePath());
            String certName = AUTO_IMPORTED_CERT_ALIAS_PREFIX + certPath.getFileName().toString();
            addCertificates(dbeaverKeyStore, certName, certPath, metadataFolder);
            return true;
        } catch (Exception e) {
            log.error("Error loading certificate '" + certPath.toAbsolutePath() + "'", e);
            return false;
        }
    }

    /**
     * Points the JVM at the application's trust store when the preference asks for it, unless
     * either javax.net.ssl trust store property is already set.
     */
    public void changeTrustStoreIfNeeded() {
        if (!CommonUtils.isEmpty(System.getProperty("javax.net.ssl.trustStore")) ||
            !CommonUtils.isEmpty(System.getProperty("javax.net.ssl.trustStoreType"))
        ) {
            // Trust store is explicitly configured by the user
            return;
        }
        if (DBWorkbench.getPlatform().getPreferenceStore().getBoolean(USE_DBEAVER_TRUSTSTORE)
        ) {
            useCustomTrustStoreIfStoreExists(GeneralUtils.getMetadataFolder());
        }
    }

    /**
     * Sets both properties together so the type matches the file, and changes nothing if the file
     * does not exist. JSSE reads these properties when it builds its default trust manager, so SSL
     * contexts set up earlier keep their previous trust.
     */
    private void useCustomTrustStoreIfStoreExists(@NotNull Path metadataFolder) {
        Path dBeaverTrustStorePath = acquireDBeaverTruststorePath(metadataFolder);
        if (Files.exists(dBeaverTrustStorePath)) {
            System.setProperty("javax.net.ssl.trustStore",
                dBeaverTrustStorePath.toAbsolutePath().toString());
            System.setProperty("javax.net.ssl.trustStoreType",
                getStoreType(dBeaverTrustStorePath));
        }
    }
}
