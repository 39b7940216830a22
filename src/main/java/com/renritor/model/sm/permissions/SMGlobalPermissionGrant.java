/*
 * Pairs one global permission with the subject id and subject type it is granted to, and exposes
 * these as @Property getters so property-based handling can read the grant as four plain values.
 */
package com.renritor.model.sm.permissions;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.security.SMSubjectType;

public class SMGlobalPermissionGrant {

    private final SMGlobalPermission permission;
    private final String subjectId;
    private final SMSubjectType subjectType;

    public SMGlobalPermissionGrant(@NotNull SMGlobalPermission permission, @NotNull String subjectId, @NotNull SMSubjectType subjectType) {
        this.permission = permission;
        this.subjectId = subjectId;
        this.subjectType = subjectType;
    }

    @Property
    public String getPermissionId() {
        // The id and the enabled state are read through the wrapped permission on each call rather
        // than being captured when the grant is built.
        return permission.getId();
    }

    @Property
    public boolean isEnabled() {
        return permission.isEnabled();
    }

    @Property
    public String getSubjectId() {
        return subjectId;
    }

    @Property
    public SMSubjectType getSubjectType() {
        return subjectType;
    }
}
