/*
 * Gives parameter providers a typed lookup of the configuration a datasource points to. The
 * configuration id from the datasource's external parameters is resolved through the provider
 * registry as the requested class, and a missing result is turned into a DBException instead of
 * being returned as null.
 */
package com.renritor.model.datasource.parameters;

import com.renritor.model.datasource.parameters.registry.DBPParametersProviderRegistry;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;

public abstract class DBPAbstractParametersProvider<T extends DBPParametersConfiguration> implements DBPParametersProvider<T> {
    @NotNull
    protected <S extends DBPParametersConfiguration> S getConfiguration(
        @NotNull DBPDatasourceExternalParameters datasourceParametersConfig,
        @NotNull Class<S> configurationClass) throws DBException
    {
        S providerConfiguration = DBPParametersProviderRegistry.getInstance().getProviderConfiguration(
            datasourceParametersConfig.getConfigurationId(), configurationClass, true);
        if (providerConfiguration == null) {
            throw new DBException("Parameters provider configuration " +
                datasourceParametersConfig.getConfigurationId() + " not found");
        }
        return providerConfiguration;
    }
}
