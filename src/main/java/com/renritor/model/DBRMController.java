package com.renritor.model;

/**
 * Every constant is a relative path segment with no leading or trailing slash. Composite endpoints
 * join segments with "/". For example, PROJECTS_RESOURCES_LIST_ENDPOINT_URL is "resources/list",
 * PROJECTS_DATASOURCES_FOLDERS_ENDPOINT_URL is "datasources/folders" and
 * SHARED_PROJECTS_ENDPOINT_URL is "projects/shared". Of the composites, only
 * SHARED_PROJECTS_ENDPOINT_URL carries the "projects" prefix. The two network-profile constants
 * embed their "/" directly in one literal. Several values repeat across constants ("properties",
 * "shared"), so changing one literal affects only the paths built from that constant, not the
 * others with the same text.
 */
public interface DBRMController {
    /**
     * Sending crud requests for projects
     */
    String PROJECTS_ENDPOINT_URL = "projects";

    /**
     * Sending crud requests for projects that are shared with current user
     */
    String PROJECTS_SHARED_ENDPOINT_URL = "shared";

    /**
     * Sending crud requests for current user projects to create
     */
    String PROJECTS_CREATE_ENDPOINT_URL = "create";

    /**
     * Sending requests to get properties of specific project
     */
    String PROJECTS_PROPERTIES_ENDPOINT_URL = "properties";

    /**
     * Sending requests to get all properties of specific project
     */
    String PROJECTS_ALL_PROPERTIES_ENDPOINT_URL = "allProperties";

    /**
     * Sending requests to get list of datasources configurations
     */
    String PROJECTS_DATASOURCES_ENDPOINT_URL = "datasources";

    /**
     * Sending requests to manage network profile local conflicts
     */
    String PROJECTS_LOCAL_PROFILE_CONFLICTS_ENDPOINT_URL = "network-profiles/local-conflicts";

    /**
     * Sending requests for connections of global network profiles
     */
    String PROJECTS_GLOBAL_PROFILE_CONNECTIONS_ENDPOINT_URL = "network-profiles/global-connections";

    /**
     * Sending crud requests for projects resources.
     */
    String PROJECTS_RESOURCES_ENDPOINT_URL = "resources";

    /**
     * Sending ping request to DBRM to check connection between client and server.
     */
    String PROJECTS_PING_ENDPOINT_URL = "ping";

    /**
     * Resource controller listing identifier
     */
    String PROJECTS_RESOURCES_LIST_SEGMENT_URL = "list";

    /**
     * Resource controller path traversing identifier
     */
    String PROJECTS_RESOURCES_PATH_SEGMENT_URL = "path";

    /**
     * Resource controller updates meta information identifier
     */
    String PROJECTS_RESOURCES_META_SEGMENT_URL = "meta";

    /**
     * Resource controller operations with resource/projects properties identifier.
     */
    String PROJECTS_RESOURCES_PROPERTIES_SEGMENT_URL = "properties";

    /**
     * Resource controller operations with resource/projects properties identifier.
     */
    String PROJECTS_RESOURCES_ALL_PROPERTIES_SEGMENT_URL = "allPoperties";

    /**
     * Resource controller operations with listing datasources folders identifier
     */
    String PROJECTS_DATASOURCES_FOLDERS_SEGMENT_URL = "folders";

    /**
     * Sending requests to access datasource folders
     */
    String PROJECTS_DATASOURCES_FOLDERS_ENDPOINT_URL = PROJECTS_DATASOURCES_ENDPOINT_URL + "/" + PROJECTS_DATASOURCES_FOLDERS_SEGMENT_URL;

    /**
     * Sending requests for resources listing.
     */
    String PROJECTS_RESOURCES_LIST_ENDPOINT_URL = PROJECTS_RESOURCES_ENDPOINT_URL + "/" + PROJECTS_RESOURCES_LIST_SEGMENT_URL;

    /**
     * Sending requests for path traversing.
     */
    String PROJECTS_RESOURCES_PATH_ENDPOINT_URL = PROJECTS_RESOURCES_ENDPOINT_URL + "/" + PROJECTS_RESOURCES_PATH_SEGMENT_URL;

    /**
     * Sending requests for updating meta information.
     */
    String PROJECTS_RESOURCES_META_ENDPOINT_URL = PROJECTS_RESOURCES_ENDPOINT_URL + "/" + PROJECTS_RESOURCES_META_SEGMENT_URL;

    /**
     * Sending requests for updating resource properties.
     */
    String PROJECTS_RESOURCES_PROPERTIES_ENDPOINT_URL = PROJECTS_RESOURCES_ENDPOINT_URL + "/" + PROJECTS_RESOURCES_PROPERTIES_SEGMENT_URL;

    /**
     * Sending requests for reading all resource properties.
     */
    String PROJECTS_RESOURCES_ALL_PROPERTIES_ENDPOINT_URL = PROJECTS_RESOURCES_ENDPOINT_URL + "/" + PROJECTS_RESOURCES_ALL_PROPERTIES_SEGMENT_URL;

    /**
     * REST endpoint to team projects
     */
    String SHARED_PROJECTS_ENDPOINT_URL = PROJECTS_ENDPOINT_URL + "/" + PROJECTS_SHARED_ENDPOINT_URL;
}
