/*
 * Helpers that build OAuth callback and redirect URLs, make per-state session attribute keys and
 * get a state value from the workspace's security controller. Both URL builders strip leading and
 * trailing slashes from each piece and then join the pieces with a single slash, so the result
 * does not depend on how the pieces were slashed.
 */
package com.renritor.model.db.oauth;

import com.renritor.model.auth.SMOAuthExternalTokenCollector;
import com.renritor.model.auth.SMOriginProvider;
import com.renritor.model.security.SMControllerProvider;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.model.security.SMController;
import org.jkiss.utils.CommonUtils;

public class DBOAuthUtils {

    /**
     * Stripping the callback constant turns "/api/oauth/callback" into "api/oauth/callback"; the
     * empty filter drops the piece if nothing is left, which would give an empty result.
     */
    public static String buildOAuthCallbackURL() {
        return Stream.of(DBOAuthConstants.OAUTH_CALLBACK_ENDPOINT)
            .map(DBOAuthUtils::removeSideSlashes)
            .filter(CommonUtils::isNotEmpty)
            .collect(Collectors.joining("/"));
    }

    /**
     * The key is the code attribute prefix, a hyphen and the state, so state "abc" gives
     * "oauth-code-abc".
     */
    @NotNull
    public static String getStateAttributeName(@NotNull String state) {
        return DBOAuthConstants.SESSION_ATTR_OAUTH_CODE + "-" + state;
    }

    /**
     * Returns null in two cases: the workspace is not a controller provider, or its controller
     * cannot collect external tokens.
     */
    @Nullable
    public static String createOAuthState(@NotNull DBPWorkspace workspace) throws DBException {
        if (workspace instanceof SMControllerProvider controllerProvider) {
            SMController controller = controllerProvider.getSecurityController();
            if (controller instanceof SMOAuthExternalTokenCollector collector) {
                return collector.createOAuthState();
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Throws DBException when no origin provider can be adapted from the workspace. An origin
     * "host/" joins with the callback path as "host/api/oauth/callback". There is no empty filter
     * here, so an empty origin still adds an empty piece and the result starts with a slash.
     */
    public static String getRedirectUri(@NotNull DBPWorkspace workspace) throws DBException {
        SMOriginProvider originProvider = DBUtils.getAdapter(SMOriginProvider.class, workspace);
        if (originProvider == null) {
            throw new DBException("Cannot initialize OAuth authentication without origin parameter");
        }
        return Stream.of(originProvider.getClientOrigin(), DBOAuthConstants.OAUTH_CALLBACK_ENDPOINT)
            .map(DBOAuthUtils::removeSideSlashes)
            .collect(Collectors.joining("/"));
    }

    /**
     * Null or empty input comes back unchanged. Otherwise every leading and then every trailing
     * slash is removed, so "//a/b/" becomes "a/b" and "///" becomes empty.
     */
    private static String removeSideSlashes(@Nullable String action) {
        if (CommonUtils.isEmpty(action)) {
            return action;
        }
        while (action.startsWith("/")) {
            action = action.substring(1);
        }
        while (action.endsWith("/")) {
            action = action.substring(0, action.length() - 1);
        }
        return action;
    }
}
