package com.renritor.model;

/**
 * Each constant is a relative path segment with no leading or trailing slash. The composite
 * endpoints join segments with "/". For example, SHARED_SECRET_ENDPOINT_URL is "secrets/shared"
 * and SHARED_ALL_DELETE_ENDPOINT_URL is "shared/all/delete". Only SHARED_SECRET_ENDPOINT_URL
 * starts with "secrets"; the other composites start at "shared".
 */
public interface DBDCSecretControllerClient {
    /**
     * Sending request for get/create/update secret info for current user
     */
    String SECRETS_ENDPOINT_URL = "secrets";

    /**
     * Sending request for get/create shared secret.
     */
    String SHARED_ENDPOINT_URL = "shared";

    /**
     * Sending request for get/create/update secret info
     */
    String VALUE_ENDPOINT_URL = "value";

    /**
     * Sending request for get/create/update secret info
     */
    String VALUES_ENDPOINT_URL = "values";

    /**
     * Sending request for deleting secret info
     */
    String FLUSH_ENDPOINT_URL = "flush";

    /**
     * Sending request for listing secret info
     */
    String LIST_ENDPOINT_URL = "list";

    /**
     * Sending request for listing secrets.
     */
    String BROWSE_ENDPOINT_URL = "browse";

    /**
     * Sending request for browsing all shared secrets
     */
    String ALL_SEGMENT_URL = "all";

    /**
     * Sending requests for owner projects
     */
    String PROJECTS_SEGMENT_URL = "projects";

    /**
     * Sending requests for 'discover' specific shared secret
     */
    String DISCOVER_SEGMENT_URL = "discover";

    /**
     * Sending requests for listing available subjects
     */
    String SUBJECTS_SEGMENT_URL = "subjects";

    /**
     * Sending requests for delete shared secrets.
     */
    String DELETE_SEGMENT_URL = "delete";

    /**
     * Operating with everyone shared secrets
     */
    String SHARED_SECRET_ENDPOINT_URL = SECRETS_ENDPOINT_URL + "/" + SHARED_ENDPOINT_URL;

    /**
     * Discovering secrets for shared secret
     */
    String SHARED_DISCOVER_ENDPOINT_URL = SHARED_ENDPOINT_URL + "/" + DISCOVER_SEGMENT_URL;

    /**
     * Getting list of all shared secrets
     */
    String SHARED_ALL_ENDPOINT_URL = SHARED_ENDPOINT_URL + "/" + ALL_SEGMENT_URL;

    /**
     * Getting list of all shared projects
     */
    String SHARED_PROJECTS_ENDPOINT_URL = SHARED_ENDPOINT_URL + "/" + PROJECTS_SEGMENT_URL;

    /**
     * Getting list of all shared subjects
     */
    String SHARED_SUBJECTS_ENDPOINT_URL = SHARED_ENDPOINT_URL + "/" + SUBJECTS_SEGMENT_URL;

    /**
     * Deleting shared secrets
     */
    String SHARED_ALL_DELETE_ENDPOINT_URL = SHARED_ENDPOINT_URL + "/" + ALL_SEGMENT_URL + "/" + DELETE_SEGMENT_URL;
}
