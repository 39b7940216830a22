/*
 * Resolves variable names for a secret object by prefix. Names starting with datasource. go to a
 * DataSourceVariableResolver for the data source container. Names starting with auth. are looked
 * up in the custom user attributes of the project's primary session. Both sources are set up only
 * when the secret object is a DBPDataSourceContainer; otherwise both stay null. A name that cannot
 * be resolved comes back unchanged instead of null.
 */
package com.renritor.model.auth;

import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.auth.SMAuthInfo;
import org.jkiss.dbeaver.model.auth.SMSessionWithAuth;
import org.jkiss.dbeaver.model.connection.DataSourceVariableResolver;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.secret.DBSSecretObject;
import org.jkiss.dbeaver.runtime.IVariableResolver;
import org.jkiss.utils.CommonUtils;

public class SMContextVariableResolver implements IVariableResolver {
    private SMSessionWithAuth session;

    private DataSourceVariableResolver dsResolver;

    public SMContextVariableResolver(
        DBRProgressMonitor monitor,
        DBSSecretObject secretObject) throws DBException
    {
        // Fetching the primary session throws DBException when none exists, so construction fails
        // for a data source without a session.
        if (secretObject instanceof DBPDataSourceContainer ds) {
            this.dsResolver = new DataSourceVariableResolver(ds, ds.getActualConnectionConfiguration());
            if (SMAuthUtils.getPrimarySession(monitor, ds.getProject()) instanceof SMSessionWithAuth sr) {
                this.session = sr;
            }
        }
    }

    @Override
    public String get(String name) {
        // For example, datasource.host is passed to the data source resolver as host; if that
        // resolver returns null, the original full name is returned.
        String dsProperty = SMContextVariableResolver.getChildProperty(name, "datasource");
        if (dsProperty != null) {
            String value = dsResolver == null ? null : dsResolver.get(dsProperty);
            if (value != null) {
                return value;
            }
            return name;
        }

        String authPropName = SMContextVariableResolver.getChildProperty(name, "auth");
        if (authPropName != null) {
            if (session != null) {
                for (SMAuthInfo authInfo : session.getAuthInfos()) {
                    for (Object authData : authInfo.getAuthData().values()) {
                        if (authData instanceof Map<?, ?> adm) {
                            // Each map-valued auth data entry is checked for its nested user
                            // attributes map, and the first non-null attribute value is converted
                            // to a string.
                            Map<String, Object> authAttributes = SMAuthUtils.getCustomAuthAttributes((Map<String, Object>) adm);
                            if (authAttributes != null) {
                                Object authValue = authAttributes.get(authPropName);
                                if (authValue != null) {
                                    return CommonUtils.toString(authValue);
                                }
                            }
                        }
                    }
                }
            }
            return name;
        }
        return name;
    }

    /**
     * Requires the prefix followed by a dot, so auth.email yields email, while authx or a bare
     * auth yields null.
     */
    private static String getChildProperty(String property, String prefix) {
        if (property.startsWith(prefix + ".")) {
            return property.substring(prefix.length() + 1);
        }
        return null;
    }
}
