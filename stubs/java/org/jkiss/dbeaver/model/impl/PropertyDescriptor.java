// Stand-in for the host platform's PropertyDescriptor: only the members this plug-in calls.
package org.jkiss.dbeaver.model.impl;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A property read from a configuration element's {@code id} attribute, in a category.
 */
public class PropertyDescriptor {
    private final String category;
    private final String id;

    public PropertyDescriptor(String category, IConfigurationElement cfg) {
        this.category = category;
        this.id = cfg.getAttribute("id");
    }

    public String getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }
}
