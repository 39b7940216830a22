/*
 * Mutable bean describing a remote server: identifiers, server and API versions, minimum client
 * API version, secret controller, company name and application workspace ID. All are plain
 * strings, set through setters after the no-argument constructor. Only isServerVersionAtLeast does
 * any work, comparing the stored server version with VersionUtils.
 */
package com.renritor.model.auth;

import org.jkiss.dbeaver.utils.VersionUtils;

public class SMServerAPI {
    private String serverId;
    private String serverVersion;
    private String serverApiVersion;
    private String minimumClientApiVersion;

    private String secretController;
    private String companyName;
    private String applicationWorkspaceId;

    public SMServerAPI() {
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public String getServerApiVersion() {
        return serverApiVersion;
    }

    public void setServerApiVersion(String serverApiVersion) {
        this.serverApiVersion = serverApiVersion;
    }

    public String getMinimumClientApiVersion() {
        return minimumClientApiVersion;
    }

    public void setMinimumClientApiVersion(String minimumClientApiVersion) {
        this.minimumClientApiVersion = minimumClientApiVersion;
    }

    public String getSecretController() {
        return secretController;
    }

    public void setSecretController(String secretController) {
        this.secretController = secretController;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getApplicationWorkspaceId() {
        return applicationWorkspaceId;
    }

    public void setApplicationWorkspaceId(String applicationWorkspaceId) {
        this.applicationWorkspaceId = applicationWorkspaceId;
    }

    /**
     * Returns false when no server version has been set; otherwise returns true when
     * compareVersions gives zero or more, so a server at 25.1.4 checked against VERSION_25_1_4
     * gives true.
     */
    public boolean isServerVersionAtLeast(String version) {
        return serverVersion != null && VersionUtils.compareVersions(serverVersion, version) >= 0;
    }
}
