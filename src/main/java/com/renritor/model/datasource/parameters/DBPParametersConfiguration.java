/*
 * Base for a parameters provider's stored configuration: it identifies the provider and the
 * configuration, and carries a display name, a description and the provider-wide mapping rule used
 * to rename secret keys. Ids and name are trimmed both when set and when read, so surrounding
 * whitespace does not affect lookups or valid(). Subclasses decide whether the configuration is
 * global and may refuse some application types.
 */
package com.renritor.model.datasource.parameters;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.DBPObject;
import org.jkiss.dbeaver.model.app.DBPApplicationType;
import org.jkiss.dbeaver.model.meta.ImmutableProperty;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.utils.CommonUtils;

public abstract class DBPParametersConfiguration implements DBPObject {
    protected String providerId;
    protected String configurationId;
    protected String configurationName;
    protected String description;
    /**
     * Final and created empty, so callers add or remove rules on the object returned by
     * getMappingRule in place rather than replacing it.
     */
    protected final DBPParametersMappingRule mappingRule;

    protected DBPParametersConfiguration(String providerId, String configurationId) {
        this.mappingRule = new DBPParametersMappingRule();
        this.configurationId = CommonUtils.trim(configurationId);
        this.providerId = CommonUtils.trim(providerId);
    }

    @NotNull
    @Property(required = true, hidden = true)
    @ImmutableProperty
    public String getProviderId() {
        return CommonUtils.trim(providerId);
    }

    @NotNull
    @Property(required = true)
    @ImmutableProperty
    public String getConfigurationId() {
        return CommonUtils.trim(configurationId);
    }

    @Nullable
    @Property(required = true)
    public String getConfigurationName() {
        return CommonUtils.trim(configurationName);
    }

    public void setConfigurationName(@NotNull String configurationName) {
        this.configurationName = CommonUtils.trim(configurationName);
    }

    /**
     * Unlike the ids and name, the description is stored and returned exactly as given, without
     * trimming.
     */
    @Property
    public String getDescription() {
        return description;
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    public void setConfigurationId(@NotNull String configurationId) {
        this.configurationId = CommonUtils.trim(configurationId);
    }

    @NotNull
    @Property(hidden = true)
    public DBPParametersMappingRule getMappingRule() {
        return mappingRule;
    }

    public abstract boolean isGlobalConfiguration();

    public abstract void setGlobalConfiguration(boolean isGlobal);

    // If provider not available for particular application type then return false
    public boolean supportsApplicationType(DBPApplicationType type) {
        return true;
    }

    /**
     * Requires a non-empty configuration id, provider id and name after trimming; the description
     * and mapping rule are not checked, so a configuration with no rules still passes.
     */
    public boolean valid() {
        return CommonUtils.isNotEmpty(this.getConfigurationId()) &&
            CommonUtils.isNotEmpty(this.getProviderId()) &&
            CommonUtils.isNotEmpty(this.getConfigurationName());
    }
}
