/*
 * Describes one parameters provider contributed through a plugin configuration element. Its id,
 * label, description, prefix and priority are read once at construction, and the provider
 * implementation is created lazily on the first request.
 */
package com.renritor.model.datasource.parameters.registry;

import com.renritor.model.datasource.parameters.DBPParametersProvider;

import org.eclipse.core.runtime.IConfigurationElement;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.impl.AbstractDescriptor;
import org.jkiss.utils.CommonUtils;

/**
 * Parameters provider descriptor
 */
public class DBPParametersProviderDescriptor extends AbstractDescriptor {

    private final String id;
    private final ObjectType implType;
    private final String label;
    private final String description;
    private final String prefix;
    private final int priority;

    /**
     * Written once, under this descriptor's lock, by getInstance; volatile so that the
     * unsynchronized first check sees a fully built instance.
     */
    private volatile DBPParametersProvider<?> instance;

    protected DBPParametersProviderDescriptor(
        IConfigurationElement cfg
    ) {
        super(cfg);
        this.implType = new ObjectType(this, cfg, "class");
        this.id = cfg.getAttribute("id");
        this.label = cfg.getAttribute("label");
        this.description = cfg.getAttribute("description");
        // When the prefix attribute is absent or empty, the id is used instead, e.g. id "x" with
        // no prefix gives prefix "x".
        this.prefix = CommonUtils.isNotEmpty(cfg.getAttribute("prefix")) ? cfg.getAttribute("prefix") : this.id;
        // A missing priority falls back to 0; the registry keeps the higher-priority descriptor
        // when two share an id.
        this.priority = CommonUtils.toInt(cfg.getAttribute("priority"), 0);
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public int getPriority() {
        return priority;
    }

    public DBPParametersProvider<?> getInstance() {
        if (instance == null) {
            synchronized (this) {
                // The second null test stops two threads that both passed the first check from
                // creating two instances. A creation failure is rethrown unchecked and leaves
                // instance null, so a later call tries again.
                if (instance == null) {
                    try {
                        instance = implType.createInstance(DBPParametersProvider.class);
                    } catch (DBException e) {
                        throw new IllegalStateException("Can not instantiate parameters provider '" + implType.getImplName() + "'", e);
                    }
                }
            }
        }
        return instance;
    }

    public String getPrefix() {
        return prefix;
    }
}
