/*
 * Extends a project with password support: checking a secret key, reporting whether a password is
 * used, and setting one, which may be null.
 */
package com.renritor.model;

import javax.crypto.SecretKey;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.app.DBPProject;

public interface DBPProjectAdvanced extends DBPProject {

    String PROP_SECURE_PROJECT = "secureProject";
    String VAR_PROJECT_PASSWORD = "dbeaver.project.password";

    boolean isValidSecretKey(@Nullable SecretKey secretKey);

    boolean isProjectPasswordUsed();

    void setProjectPassword(@Nullable String password);

}
