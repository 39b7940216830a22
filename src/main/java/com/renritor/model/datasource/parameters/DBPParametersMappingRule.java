/*
 * Maps external secret key names to the parameter names the connection code expects, keeping
 * insertion order internally; names with no rule pass through unchanged. Two rules can be merged
 * into a new, independent instance.
 */
package com.renritor.model.datasource.parameters;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.utils.CommonUtils;

public class DBPParametersMappingRule {
    private final Map<String, String> rules;

    public DBPParametersMappingRule() {
        this.rules = new LinkedHashMap<>();
    }

    /**
     * Child entries are copied first and main entries after, so main wins on a shared key: child
     * {pwd->password} and main {pwd->token} give {pwd->token}.
     */
    public DBPParametersMappingRule(@NotNull DBPParametersMappingRule mainRule, @NotNull DBPParametersMappingRule childRule) {
        this.rules = new LinkedHashMap<>();
        rules.putAll(childRule.getRules());
        rules.putAll(mainRule.getRules());
    }

    @Property
    public Map<String, String> getRules() {
        // Returns an unmodifiable snapshot; Map.copyOf does not keep insertion order and rejects
        // null keys or values, so changes must go through addRule and removeRule.
        return Map.copyOf(rules);
    }

    public void addRule(@NotNull String externalParameterName, @NotNull String dbeaverParameterName) {
        rules.put(externalParameterName, dbeaverParameterName);
    }

    public void removeRule(@NotNull String externalParameterName) {
        rules.remove(externalParameterName);
    }

    @NotNull
    public String getExpectedKeyName(@NotNull String externalKeyName) {
        return rules.getOrDefault(externalKeyName, externalKeyName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DBPParametersMappingRule that = (DBPParametersMappingRule) o;
        return CommonUtils.equalObjects(this.rules, that.rules);
    }

    @Override
    public int hashCode() {
        return rules.hashCode();
    }
}
