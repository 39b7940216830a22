/*
 * Collects certificate contributions declared under one extension point into a lazily created,
 * process-wide registry. The first getInstance call builds the instance and scans the platform
 * extension registry once. Later calls return that same object, so the descriptors reflect only
 * the extensions present at that first call. Each matching element becomes a descriptor holding
 * its contributor and its localFolder and url attributes.
 */
package com.renritor.model.cert.controller;

import com.renritor.model.datasource.parameters.DBPParametersConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.Log;

/**
 * Extended certificates support
 */
public class ExtendedCertificatesRegistry {

    public record CertificateDescriptor(
        IContributor contributor,
        String localFolder,
        String url)
    {
        /**
         * getAttribute yields null for an attribute the element does not set, so localFolder or
         * url may be null in the resulting descriptor.
         */
        CertificateDescriptor(IConfigurationElement ext) {
            this(
                ext.getContributor(),
                ext.getAttribute("localFolder"),
                ext.getAttribute("url")
            );
        }
    }

    private static final Log log = Log.getLog(ExtendedCertificatesRegistry.class);

    private static final String EXTENSION_ID = "com.renritor.extendedCertificates";
    private static final String CERTIFICATE_TAG = "certificate";

    private static ExtendedCertificatesRegistry instance = null;

    private final List<CertificateDescriptor> descriptors = new ArrayList<>();
    private Map<String, DBPParametersConfiguration> providerConfigurations;

    /**
     * Synchronized so that concurrent first callers cannot create two instances or scan the
     * extensions twice.
     */
    public static synchronized ExtendedCertificatesRegistry getInstance() {
        if (instance == null) {
            instance = new ExtendedCertificatesRegistry();
            instance.loadExtensions(Platform.getExtensionRegistry());
        }
        return instance;
    }

    private void loadExtensions(@NotNull IExtensionRegistry registry) {
        for (IConfigurationElement ext : registry.getConfigurationElementsFor(EXTENSION_ID)) {
            // Elements under the same extension point with any other tag name are skipped.
            if (CERTIFICATE_TAG.equals(ext.getName())) {
                descriptors.add(new CertificateDescriptor(ext));
            }
        }
    }

    @NotNull
    public List<CertificateDescriptor> getCertificates() {
        // Hands out the internal list itself, so any change a caller makes to it changes the
        // registry's contents.
        return descriptors;
    }

}
