// Stand-in for the host platform's PropertyGroupDescriptor: only the members this plug-in calls.
package org.jkiss.dbeaver.model.impl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A group of properties read from a configuration element's {@code id} attribute. Its full id is
 * the parent's full id, a slash and its own id.
 */
public class PropertyGroupDescriptor<T extends PropertyDescriptor> {
    private final String id;
    private PropertyGroupDescriptor<T> parentGroup;
    private final List<PropertyGroupDescriptor<T>> subGroups = new ArrayList<>();
    private final List<T> settings = new ArrayList<>();

    public PropertyGroupDescriptor(IConfigurationElement cfg) {
        this.id = cfg.getAttribute("id");
    }

    public String getId() {
        return id;
    }

    public String getFullId() {
        return parentGroup == null ? id : parentGroup.getFullId() + "/" + id;
    }

    public PropertyGroupDescriptor<T> getParentGroup() {
        return parentGroup;
    }

    public void setParentGroup(PropertyGroupDescriptor<T> parentGroup) {
        this.parentGroup = parentGroup;
    }

    public List<PropertyGroupDescriptor<T>> getSubGroups() {
        return subGroups;
    }

    /**
     * A group already present is not added twice.
     */
    public void addSubGroup(PropertyGroupDescriptor<T> subGroup) {
        if (!subGroups.contains(subGroup)) {
            subGroups.add(subGroup);
        }
    }

    public List<T> getSettings() {
        return settings;
    }

    public void addProperty(T property) {
        settings.add(property);
    }
}
