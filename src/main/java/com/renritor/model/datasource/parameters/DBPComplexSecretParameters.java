package com.renritor.model.datasource.parameters;

import org.jkiss.code.Nullable;

/**
 * Datasource or parameters provider-specific secrets
 * Used for storing iterable secrets such as passwords, tokens, keys etc.
 */
public interface DBPComplexSecretParameters {
    /**
     * Serialize secrets to a string (it can be json or else)
     * @return serialized string
     */
    @Nullable
    String serializeSecrets();

    /**
     * Resolve secrets from the string representation
     */
    void resolveSecrets(@Nullable String secretsString);
}
