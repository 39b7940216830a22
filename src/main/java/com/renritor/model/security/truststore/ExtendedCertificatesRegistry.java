/*
 * Lazily builds a single registry of certificate entries contributed through the Eclipse extension
 * point com.renritor.extendedCertificates, keeping each entry's contributor and its localFolder
 * and url attributes. getInstance creates and loads the registry once under the class lock.
 * getCertificates hands out the internal list itself, not a copy.
 */
package com.renritor.model.security.truststore;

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
 * Extended Certificate Registry
 */
public class ExtendedCertificatesRegistry {
    /**
     * localFolder and url are read as raw attributes, so either is null when the element leaves it
     * out.
     */
    public record CertificateDescriptor(IContributor contributor, String localFolder, String url) {
        CertificateDescriptor(IConfigurationElement ext) {
            this(ext.getContributor(), ext.getAttribute("localFolder"), ext.getAttribute("url"));
        }
    }

    private static final Log log = Log.getLog(ExtendedCertificatesRegistry.class);
    private static final String EXTENSION_ID = "com.renritor.extendedCertificates"; //$NON-NLS-1$
    private static final String CERTIFICATE_TAG = "certificate"; //$NON-NLS-1$
    // ---------------------------------------------------------------------
    // Instance
    // ---------------------------------------------------------------------

    private static ExtendedCertificatesRegistry instance = null;
    private final List<CertificateDescriptor> descriptors = new ArrayList<>();
    private Map<String, DBPParametersConfiguration> providerConfigurations;

    /**
     * Synchronized so that concurrent first calls create and load only one instance; other callers
     * wait until loading finishes.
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
            // Elements under the extension point with any other name are ignored.
            if (CERTIFICATE_TAG.equals(ext.getName())) {
                descriptors.add(new CertificateDescriptor(ext));
            }
        }
    }

    /**
     * Returns list of all certificate descriptors.
     *
     * @return list of certificates descriptors.
     */
    @NotNull
    public List<CertificateDescriptor> getCertificates() {
        return descriptors;
    }
}
