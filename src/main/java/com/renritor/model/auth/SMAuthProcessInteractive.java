/*
 * Holds the state of an interactive authentication step and is passed around as a JAAS Callback.
 * Title, description and image are fixed at construction. Result, message, authentication URL,
 * cancel flag and error can change while the process runs. Subclasses implement checkForCompletion
 * to report success and are the only code that can set the message, while the other fields have
 * public setters. The result starts as the value given to the constructor and can be replaced
 * later.
 */
package com.renritor.model.auth;

import javax.security.auth.callback.Callback;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Interactive auth process
 */
public abstract class SMAuthProcessInteractive<RESULT> implements Callback {
    private final String title;
    private final String description;
    private final DBPImage image;
    /**
     * Starts at 2000; this class only stores and returns it, so callers of getUpdatePeriod decide
     * how it is used.
     */
    private int updatePeriod = 2000;
    private boolean legacyAuth = false;

    private String message;
    private RESULT result;
    private String authenticationURL;
    private boolean canceled;
    private Throwable error;

    public SMAuthProcessInteractive(
        String title,
        String description,
        DBPImage image,
        RESULT result
    ) {
        this.title = title;
        this.description = description;
        this.image = image;
        this.result = result;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public DBPImage getImage() {
        return image;
    }

    public RESULT getResult() {
        return result;
    }

    public void setResult(RESULT result) {
        this.result = result;
    }

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public int getUpdatePeriod() {
        return updatePeriod;
    }

    public void setUpdatePeriod(int updatePeriod) {
        this.updatePeriod = updatePeriod;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Protected, so only subclasses set the status message, while outside code reads it through
     * getMessage.
     */
    protected void setMessage(String message) {
        this.message = message;
    }

    public String getAuthenticationURL() {
        return authenticationURL;
    }

    public void setAuthenticationURL(String authenticationURL) {
        this.authenticationURL = authenticationURL;
    }

    /**
     * Check for auth completion.
     * @return true when auth completed successfully
     */
    public abstract boolean checkForCompletion(DBRProgressMonitor monitor) throws DBException;

    public boolean isLegacyAuth() {
        return legacyAuth;
    }

    public void setLegacyAuth(boolean legacyAuth) {
        this.legacyAuth = legacyAuth;
    }
}
