package com.renritor.model.datasource.parameters;

import com.renritor.model.DBPDataSourceContainerPro;

import java.util.Map;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Represents the interface to obtain external datasource parameters from an external source
 *
 * @param <T> - configuration type of the provider
 */
public interface DBPParametersProvider<T extends DBPParametersConfiguration> {
    /** Feature name to determine secrets management capability */
    String SECRET_MANAGER_FEATURE = "secretManager";

    /**
     * A null or empty result is treated by patchDataSourceConfiguration as nothing found: it logs
     * a warning and leaves the connection unchanged.
     */
    Map<String, ?> readParameters(
        DBRProgressMonitor monitor,
        DBPDataSourceContainerPro dataSourceContainerBase) throws DBException;

    /**
     * Creates a new configuration of the provider's own type T.
     */
    T createDefaultConfiguration();

    /** Performs invalidation of cached credentials.
     * This method should be called when connection failed with auth error to immediately update secrets */
    default void invalidateCredentials(@Nullable SMSession session, @Nullable DBPParametersConfiguration providerConfig) throws DBException {
        // This method must be overriden in session bound providers.
        // Otherwise it does nothing
    }
}
