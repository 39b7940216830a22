package com.renritor.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPObjectController;

/**
 * DBSecureConfigurationController is a data type for config controller.
 */
public interface DBSecureConfigurationController extends DBPObjectController {
    /**
     * Load secure configuration file
     *
     * @param fileName - file name to download
     * @return - file content as string
     * @throws DBException - exception during downloading file
     */
    String loadSecureConfigurationFile(String fileName) throws DBException;

    /**
     * Save secure configuration file
     *
     * @param fileName    - file name to save
     * @param fileContent - file content as string
     * @throws DBException - exception during saving file
     */
    void saveSecureConfigurationFile(String fileName, String fileContent) throws DBException;

    /**
     * Plain and secure configuration files use separate path segments. Neither literal contains a
     * slash, so each can be joined under a base path.
     */
    String CONFIG_FILES_ENDPOINT_URL = "config-files";
    String SECURE_CONFIG_FILES_ENDPOINT_URL = "secure-config-files";
}
