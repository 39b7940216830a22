package com.renritor.example;

import com.renritor.model.security.truststore.CertDescriptor;
import com.renritor.model.security.truststore.DBPTrustedCertsProvider;
import com.renritor.model.security.truststore.LocalTrustStoreController;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.jkiss.dbeaver.model.auth.SMSessionContext;
import org.jkiss.dbeaver.model.impl.preferences.SimplePreferenceStore;
import org.jkiss.dbeaver.model.secret.DBSSecretController;
import org.jkiss.dbeaver.registry.LocalApplication;
import org.jkiss.dbeaver.registry.LocalPlatform;
import org.jkiss.dbeaver.registry.LocalSecretController;
import org.jkiss.dbeaver.registry.LocalWorkspace;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * The host's part, and no more: it sets up the platform in a workspace folder, loads this
 * plug-in's plugin.xml and the given plug-ins into the extension registry, registers their
 * adapter factories and, when a plug-in folder is a bundle (it has META-INF/MANIFEST.MF), starts
 * an OSGi framework with it. A plug-in folder is named by the plug-in's id and holds its
 * plugin.xml.
 */
public class ExampleHost {

    /**
     * The application: a workspace folder and the roots of its custom certificate folders.
     */
    public static class ExampleApplication extends LocalApplication implements DBPTrustedCertsProvider {
        private final List<Path> certificateRoots;

        public ExampleApplication(Path workspaceFolder, List<Path> certificateRoots) {
            super(workspaceFolder);
            this.certificateRoots = certificateRoots;
        }

        @Override
        public List<Path> getCertificatesRootFolders() {
            return certificateRoots;
        }
    }

    private static volatile IExtensionRegistry currentRegistry;

    public final LocalApplication application;
    public final LocalWorkspace workspace;
    public final SimplePreferenceStore preferences = new SimplePreferenceStore();
    public final SMSessionContext sessionContext;
    public final LocalPlatform platform;

    public ExampleHost(LocalApplication application, LocalWorkspace workspace) throws Exception {
        this.application = application;
        this.workspace = workspace;
        this.sessionContext = workspace.getAuthContext();
        // The host's default: a binary value's grid text shows at most this many bytes.
        preferences.setValue("resultset.binary.stringMaxLength", "100");
        this.platform = new LocalPlatform(application, workspace, preferences);
        DBWorkbench.setPlatform(platform);
        DBSSecretController.setGlobalSecretController(new LocalSecretController(workspace.getMetadataFolder().resolve("secure-storage.json")));
    }

    /**
     * A host over a plain application in the workspace folder.
     */
    public static ExampleHost start(Path workspaceFolder, Path... pluginFolders) throws Exception {
        ExampleHost host = new ExampleHost(
            new ExampleApplication(workspaceFolder, List.of(workspaceFolder)),
            new LocalWorkspace(workspaceFolder, new SMSessionContext()));
        host.loadPlugins(pluginFolders);
        return host;
    }

    /**
     * Loads plugin.xml and the given plug-ins, registers their adapter factories and starts the
     * bundles among them.
     */
    public void loadPlugins(Path... pluginFolders) throws Exception {
        Object token = new Object();
        IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, token);
        // The runtime's own extension point for adapter factories, which the host's runtime declares.
        registry.addContribution(new ByteArrayInputStream("<plugin><extension-point id=\"adapters\" name=\"Adapters\"/></plugin>".getBytes()),
            ContributorFactorySimple.createContributor("org.eclipse.core.runtime"), false, "adapters", null, token);
        try (InputStream in = ExampleHost.class.getResourceAsStream("/plugin.xml")) {
            registry.addContribution(in, ContributorFactorySimple.createContributor("com.renritor.model"), false, "plugin.xml", null, token);
        }
        List<Path> bundles = new ArrayList<>();
        for (Path folder : pluginFolders) {
            try (InputStream in = Files.newInputStream(folder.resolve("plugin.xml"))) {
                String name = folder.getFileName().toString();
                registry.addContribution(in, ContributorFactorySimple.createContributor(name), false, name, null, token);
            }
            if (Files.exists(folder.resolve("META-INF/MANIFEST.MF"))) {
                bundles.add(folder);
            }
        }
        if (currentRegistry == null) {
            RegistryFactory.setDefaultRegistryProvider(() -> currentRegistry);
        }
        currentRegistry = registry;
        for (IConfigurationElement factory : registry.getConfigurationElementsFor("org.eclipse.core.runtime.adapters")) {
            AdapterManager.getDefault().registerAdapters(
                (IAdapterFactory) factory.createExecutableExtension("class"),
                Class.forName(factory.getAttribute("adaptableType")));
        }
        if (!bundles.isEmpty()) {
            startFramework(bundles);
        }
    }

    private void startFramework(List<Path> bundleFolders) throws Exception {
        Map<String, String> configuration = new HashMap<>();
        configuration.put(Constants.FRAMEWORK_STORAGE, workspace.getMetadataFolder().resolve("osgi").toString());
        configuration.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        Framework framework = new EquinoxFactory().newFramework(configuration);
        framework.start();
        for (Path folder : bundleFolders) {
            Bundle bundle = framework.getBundleContext().installBundle("reference:" + folder.toUri());
            bundle.start();
        }
        InternalPlatform.getDefault().start(framework.getBundleContext());
    }

    /**
     * Starts the host in the folder given (or a new one), builds the trust store and lists it.
     */
    public static void main(String[] args) throws Exception {
        Path workspaceFolder = args.length > 0 ? Path.of(args[0]) : Files.createTempDirectory("workspace");
        Files.createDirectories(workspaceFolder);
        ExampleHost host = start(workspaceFolder);
        host.preferences.setValue("security.truststore.custom", "true");
        LocalTrustStoreController controller = LocalTrustStoreController.INSTANCE;
        controller.initializeTrustStore(host.application);
        KeyStore store = controller.getTrustStoreInstance(host.preferences.getString("security.truststore.id"));
        List<CertDescriptor> certificates = controller.getCertificates(store);
        System.out.println("Trust store " + System.getProperty("javax.net.ssl.trustStore") + ": " + certificates.size() + " certificates");
        certificates.sort(Comparator.comparing(CertDescriptor::getAlias));
        for (CertDescriptor certificate : certificates.subList(0, Math.min(10, certificates.size()))) {
            System.out.println(certificate.getAlias() + (certificate.isValid() ? "" : " (not valid)") + ", " + certificate.getKeySize() + " bits");
        }
        System.out.println("...");
    }
}
