/*
 * Reads one key store definition from an extension element: id, optional store type, label,
 * description, file path, a comma-separated os list and a modifiable flag. KeyStoreRegistry
 * filters descriptors by the OS checks built on that list.
 */
package com.renritor.model.security.truststore.keystore;

import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.impl.AbstractDescriptor;
import org.jkiss.utils.CommonUtils;

public class KeyStoreDescriptor extends AbstractDescriptor {
    @NotNull
    private final String id;
    @Nullable
    private final String storeType;
    @NotNull
    private final String label;
    @NotNull
    private final String description;
    @NotNull
    private final String filePath;
    @NotNull
    private final Set<String> supportedOs;
    private final boolean modifiable;

    public KeyStoreDescriptor(@NotNull IConfigurationElement cfg) {
        super(cfg);
        id = cfg.getAttribute("id");
        // An empty storeType attribute becomes null, so callers test only for null.
        storeType = CommonUtils.nullIfEmpty(cfg.getAttribute("storeType"));
        label = cfg.getAttribute("label");
        description = cfg.getAttribute("description");
        // The os attribute must be present. Entries are matched exactly, so "linux, win32" stores
        // " win32" and isWindows is false. Set.of throws on a repeated entry such as
        // "linux,linux".
        supportedOs = Set.of(cfg.getAttribute("os").split(","));
        this.filePath = cfg.getAttribute("filePath");
        // A missing attribute, or any value other than case-insensitive "true", gives false.
        this.modifiable = Boolean.parseBoolean(cfg.getAttribute("modifiable"));
    }

    @NotNull
    public String getFilePath() {
        return filePath;
    }

    @NotNull
    public String getId() {
        return id;
    }

    public boolean isModifiable() {
        return modifiable;
    }

    @Nullable
    public String getStoreType() {
        return storeType;
    }

    @NotNull
    public String getLabel() {
        return label;
    }

    public boolean isMacOs() {
        return supportedOs.contains("macosx");
    }

    public boolean isUnix() {
        return supportedOs.contains("linux");
    }

    public boolean isWindows() {
        return supportedOs.contains("win32");
    }

    @NotNull
    public String getDescription() {
        return description;
    }
}
