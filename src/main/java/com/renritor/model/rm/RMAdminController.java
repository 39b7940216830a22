package com.renritor.model.rm;

import org.jkiss.dbeaver.DBException;

/**
 * Administrative operations on RM projects: storing per-project configuration strings, and
 * backup/restore by backup id. Every method reports failure as DBException.
 */
public interface RMAdminController {

    /**
     * Endpoint path segments for these operations.
     */
    String ADMIN_PROJECT_ENDPOINT_URL = "admin/projects";
    String ADMIN_PROJECT_CONFIGURATION_ENDPOINT_URL = "configuration";
    String ADMIN_PROJECT_BACKUP_ENDPOINT_URL = "backup";

    /**
     * Save project specific configuration in RM server
     * @param projectName RM project name
     * @param configId configuration id
     * @param configValue arbitrary configuration string.
     */
    void saveProjectConfiguration(String projectName, String configId, String configValue) throws DBException;

    /**
     * Read project specific configuration in RM server
     * @param projectName RM project name
     * @param configId configuration id
     * @return arbitrary configuration string which was saved earlier
     */
    String readProjectConfiguration(String projectName, String configId) throws DBException;

    /**
     * Creates archived backup for specified project name
     * @param projectName RM project name
     * @return Backup Id which could be used in {@link RMAdminController#restoreBackup(String, String)}
     */
    String backupProject(String projectName) throws DBException;

    /**
     * Restore project from backup
     * @param projectName RM project name
     * @param backupId Backup Id which was generated earlier with {@link RMAdminController#backupProject(String)}
     */
    void restoreBackup(String projectName, String backupId) throws DBException;

}
