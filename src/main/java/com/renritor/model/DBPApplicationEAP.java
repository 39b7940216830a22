package com.renritor.model;

import java.time.LocalDateTime;

import org.jkiss.dbeaver.model.app.DBPApplication;

/**
 * Early Access application
 */
public interface DBPApplicationEAP extends DBPApplication {

    /**
     * Return build date
     * @return build date
     */
    LocalDateTime getBuildDate();

    /**
     * Return true if this is an Early Access build
     * @return Early Access build
     */
    boolean isEarlyAccessBuild();

    /**
     * Return true if this user is in EAP program
     */
    boolean isEarlyAccessProgram();

    int MAX_CONNECTIONS = 3;
    int MAX_TASKS = 5;
    /**
     * DAYS_AFTER_BUILD_TO_NOTIFY stays below MAX_DAYS_AFTER_BUILD. That leaves days 28 to 31
     * between the two thresholds.
     */
    int MAX_DAYS_AFTER_BUILD = 31;
    int DAYS_AFTER_BUILD_TO_NOTIFY = 28;

}
