package com.renritor.model.sm;

import com.renritor.model.sm.permissions.SMGlobalPermission;
import com.renritor.model.sm.permissions.SMGlobalPermissionGrant;

import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.security.SMAdminController;

/**
 * Administration API controller for pro instances
 */
public interface SMAdminControllerPro extends SMAdminController {

    /*
     * Users
     */

    @NotNull
    SMUserStatistics getUserStatistics() throws DBException;

    /*
     * Global permissions
     */

    /**
     * Sets global permissions for subject.
     * @param subjectId subject to apply permissions to (user or team id)
     * @param perms permissions to apply
     * @param subjectType subject type (user or team)
     */
    void setGlobalSubjectPermissions(@NotNull String subjectId, @NotNull List<SMGlobalPermission> perms, @NotNull String subjectType) throws DBException;

    /**
     * Returns list of global permissions for concrete subject.
     * @param subjectId subject to reread permissions for (userId, teamId)
     * @return list of permissions that are set for concrete subject
     */
    @NotNull
    List<SMGlobalPermissionGrant> getGrantedGlobalPermissions(@Nullable String subjectId) throws DBException;

    /**
     * Sets global permissions for default subjects.
     * @param perms permissions to set
     * @param subjectType subject type (user or team)
     */
    void setGlobalDefaultPermissions(@NotNull List<SMGlobalPermission> perms, @NotNull String subjectType) throws DBException;

    /**
     * Gets default global permissions
     */
    @NotNull
    List<SMGlobalPermission> getGlobalDefaultPermissions() throws DBException;
}
