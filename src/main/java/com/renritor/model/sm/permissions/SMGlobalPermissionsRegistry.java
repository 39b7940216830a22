/*
 * Lazily builds a process-wide catalogue of global permissions from plugin extensions and answers
 * lookups over it. The first getInstance call creates the registry and walks the configuration
 * elements of the permission extension point: top-level propertyGroup elements are parsed
 * recursively into groups, and permission children become SMGlobalPermissionDescriptor entries in
 * their group. Every group, nested ones included, lands in one insertion-ordered map keyed by
 * group id, which the query methods flatten on every call.
 */
package com.renritor.model.sm.permissions;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.impl.PropertyDescriptor;
import org.jkiss.dbeaver.model.impl.PropertyGroupDescriptor;

/**
 * Global permissions registry.
 */
public class SMGlobalPermissionsRegistry {

    private static final String EXTENSION_ID = "com.renritor.sm.permission"; //$NON-NLS-1$
    private static final String PERMISSION_TAG = "permission"; //$NON-NLS-1$

    private static SMGlobalPermissionsRegistry instance = null;

    private final Map<String, PropertyGroupDescriptor<SMGlobalPermissionDescriptor>> permissions = new LinkedHashMap<>();

    private SMGlobalPermissionsRegistry() {
    }

    /**
     * Synchronized so that concurrent first calls create and load exactly one instance.
     */
    public synchronized static SMGlobalPermissionsRegistry getInstance() {
        if (instance == null) {
            instance = new SMGlobalPermissionsRegistry();
            instance.loadExtensions(Platform.getExtensionRegistry());
        }
        return instance;
    }

    /**
     * Only elements named propertyGroup at the top level are parsed; a permission outside any
     * group is ignored.
     */
    private void loadExtensions(IExtensionRegistry registry) {
        IConfigurationElement[] extElements = registry.getConfigurationElementsFor(EXTENSION_ID);
        for (IConfigurationElement ext : extElements) {
            if ("propertyGroup".equals(ext.getName())) {
                parsePermissionsGroup(ext, null);
            }
        }
    }

    private void parsePermissionsGroup(IConfigurationElement ext, PropertyGroupDescriptor<SMGlobalPermissionDescriptor> parentGroup) {
        PropertyGroupDescriptor<SMGlobalPermissionDescriptor> permissionsGroup = new PropertyGroupDescriptor<>(ext);
        if (permissions.containsKey(permissionsGroup.getId())) {
            // Reuse the already registered group with the same id
            permissionsGroup = permissions.get(permissionsGroup.getId());
        } else {
            permissions.put(permissionsGroup.getId(), permissionsGroup);
        }
        // When a group id repeats, the reused group gets its parent set again and addSubGroup is
        // called again for each occurrence.
        if (parentGroup != null) {
            permissionsGroup.setParentGroup(parentGroup);
            parentGroup.addSubGroup(permissionsGroup);
        }
        // Children are handled in document order, and elements with any other name are skipped.
        for (IConfigurationElement childExt : ext.getChildren()) {
            if ("propertyGroup".equals(childExt.getName())) {
                parsePermissionsGroup(childExt, permissionsGroup);
            } else if (PERMISSION_TAG.equals(childExt.getName())) {
                SMGlobalPermissionDescriptor permissionDescriptor = new SMGlobalPermissionDescriptor(permissionsGroup.getFullId(), childExt);
                permissionsGroup.addProperty(permissionDescriptor);
            }
        }
    }

    /**
     * A missing id yields null from the map.
     */
    public SMGlobalPermissionDescriptor getPermissionDescriptor(@NotNull String id) {
        return getPermissionsMap().get(id);
    }

    /**
     * Flattens each group's settings in group insertion order into an unmodifiable list; nested
     * groups are map entries too, so their permissions are included without walking subgroups.
     */
    public Collection<SMGlobalPermissionDescriptor> getPermissions() {
        return permissions.values().stream()
            .flatMap(group -> group.getSettings().stream())
            .toList();
    }

    /**
     * Rebuilds the map from all groups on each call; Collectors.toMap throws IllegalStateException
     * if two permissions share an id.
     */
    public Map<String, SMGlobalPermissionDescriptor> getPermissionsMap() {
        return getPermissions().stream()
            .collect(Collectors.toMap(
                PropertyDescriptor::getId,
                Function.identity()
            ));
    }

    /**
     * Returns the live values view of the map, with nested groups listed alongside top-level ones.
     */
    public Collection<PropertyGroupDescriptor<SMGlobalPermissionDescriptor>> getPermissionsGroups() {
        return permissions.values();
    }
}
