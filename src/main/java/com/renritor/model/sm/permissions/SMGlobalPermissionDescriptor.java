/*
 * Describes one global permission read from a plugin configuration element, adding a label and a
 * default-enabled flag to the localized property metadata the superclass builds from the same
 * element.
 */
package com.renritor.model.sm.permissions;

import org.eclipse.core.runtime.IConfigurationElement;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.impl.LocalizedPropertyDescriptor;

/**
 * Global permission descriptor
 */
public class SMGlobalPermissionDescriptor extends LocalizedPropertyDescriptor {

    private final boolean enabledByDefault;
    private final String label;

    public SMGlobalPermissionDescriptor(@NotNull String categoryId, @NotNull IConfigurationElement cfg) {
        super(categoryId, cfg);
        this.label = cfg.getAttribute("label");
        // Boolean.parseBoolean gives false for a missing attribute or any text but a
        // case-insensitive "true", so permissions default to disabled.
        this.enabledByDefault = Boolean.parseBoolean(cfg.getAttribute("enabledByDefault"));
    }

    public String getLabel() {
        return label;
    }

    public boolean enabledByDefault() {
        return enabledByDefault;
    }

    /**
     * Returns the flag boxed as a Boolean, so generic property code sees the same default as
     * enabledByDefault().
     */
    public Object getDefaultValue() {
        return enabledByDefault();
    }
}
