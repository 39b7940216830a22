/*
 * Holds a datasource's link to external parameters: the id of the provider configuration to
 * resolve through the registry, the name of the secret to read, and an optional per-datasource
 * mapping rule. When patching a connection, that rule is layered over the provider configuration's
 * own rule. Equality and hashing cover all three fields, so two links match only when id, secret
 * and rule all match.
 */
package com.renritor.model.datasource.parameters;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.utils.CommonUtils;

public class DBPDatasourceExternalParameters {
    private String parametersConfigurationId;
    private String secretName;

    /**
     * Null means only the provider configuration's mapping rule is applied when parameters are
     * remapped.
     */
    private DBPParametersMappingRule customDatasourceRule = null;

    public DBPDatasourceExternalParameters(
        @NotNull String parametersConfigurationId,
        @NotNull String secretName) {
        this.parametersConfigurationId = parametersConfigurationId;
        this.secretName = secretName;
    }

    /**
     * Copies the two strings but shares the same mapping rule object instead of cloning it, so
     * rules added through either instance show up in both.
     */
    public DBPDatasourceExternalParameters(@NotNull DBPDatasourceExternalParameters source) {
        this.parametersConfigurationId = source.parametersConfigurationId;
        this.secretName = source.secretName;
        this.customDatasourceRule = source.customDatasourceRule;
    }

    @NotNull
    @Property
    public String getSecretName() {
        return secretName;
    }

    public void setSecretName(@NotNull String secretName) {
        this.secretName = secretName;
    }

    @Property
    @NotNull
    public String getConfigurationId() {
        return parametersConfigurationId;
    }

    public void setConfigurationId(@NotNull String configId) {
        this.parametersConfigurationId = configId;
    }

    @Nullable
    public DBPParametersMappingRule getCustomDatasourceRule() {
        return customDatasourceRule;
    }

    public void setCustomDatasourceRule(@Nullable DBPParametersMappingRule customDatasourceRule) {
        this.customDatasourceRule = customDatasourceRule;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DBPDatasourceExternalParameters that = (DBPDatasourceExternalParameters) o;
        return CommonUtils.equalObjects(this.parametersConfigurationId, that.parametersConfigurationId) &&
            CommonUtils.equalObjects(this.secretName, that.secretName) &&
            CommonUtils.equalObjects(this.customDatasourceRule, that.customDatasourceRule);

    }

    /**
     * Uses the same three fields as equals, with a null rule contributing 0, so equal instances
     * produce equal hashes.
     */
    @Override
    public int hashCode() {
        int result = parametersConfigurationId.hashCode();
        result = 31 * result + secretName.hashCode();
        result = 31 * result + (customDatasourceRule != null ? customDatasourceRule.hashCode() : 0);
        return result;
    }
}
