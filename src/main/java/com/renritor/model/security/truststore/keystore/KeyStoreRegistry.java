/*
 * Holds key store descriptors contributed through the com.renritor.keyStore extension point, keyed
 * by id, and filters them for the running operating system. getInstance creates the single
 * instance and loads it once under the class lock; lookups then read the map without locking.
 */
package com.renritor.model.security.truststore.keystore;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.utils.RuntimeUtils;

public class KeyStoreRegistry {
    public static final String EXTENSION_ID = "com.renritor.keyStore";
    private static final String KEY_STORE_TAG = "keyStore";

    /**
     * LinkedHashMap keeps contribution order for getSupportedKeyStores. A later descriptor with
     * the same id replaces the earlier one but keeps the earlier position.
     */
    private final Map<String, KeyStoreDescriptor> keyStores = new LinkedHashMap<>();
    private static KeyStoreRegistry instance;

    private KeyStoreRegistry() {
    }

    public static synchronized KeyStoreRegistry getInstance() {
        if (instance == null) {
            instance = new KeyStoreRegistry();
            instance.loadExtensions(Platform.getExtensionRegistry());
        }
        return instance;
    }

    private void loadExtensions(IExtensionRegistry registry) {
        IConfigurationElement[] extElements = registry.getConfigurationElementsFor(EXTENSION_ID);
        for (IConfigurationElement ext : extElements) {
            if (KEY_STORE_TAG.equals(ext.getName())) {
                KeyStoreDescriptor descriptor = new KeyStoreDescriptor(ext);
                keyStores.put(descriptor.getId(), descriptor);
            }
        }
    }

    public List<KeyStoreDescriptor> getSupportedKeyStores() {
        // Only one branch applies, checked in the order Windows, macOS, Linux; any other system
        // gets an empty list. A descriptor that lists several systems appears on each of them.
        if (RuntimeUtils.isWindows()) {
            return keyStores.values().stream()
                .filter(KeyStoreDescriptor::isWindows)
                .toList();
        }else if (RuntimeUtils.isMacOS()) {
            return keyStores.values().stream()
                .filter(KeyStoreDescriptor::isMacOs)
                .toList();
        }else if (RuntimeUtils.isLinux()) {
            return keyStores.values().stream()
                .filter(KeyStoreDescriptor::isUnix)
                .toList();
        }
        return List.of();
    }

    @Nullable
    public KeyStoreDescriptor getKeyStoreById(String id) {
        // Returns null for an unknown id.
        return keyStores.get(id);
    }
}
