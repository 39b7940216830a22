/*
 * Names the three Kubernetes resource kinds that can be listed, each with a display title that can
 * be looked up again.
 */
package com.renritor.model.net.k8s;

import java.util.Arrays;

public enum K8SResourceType {

    SERVICE("Service"),

    DEPLOYMENT("Deployment"),

    POD("Pod");

    private final String title;

    K8SResourceType(String title) {
        this.title = title;
    }

    /**
     * Exact, case-sensitive linear search. "Pod" gives POD, while "pod", an unknown title or null
     * throws IllegalArgumentException.
     */
    public static K8SResourceType getByTitle(String title) {
        return Arrays.stream(values())
            .filter(it -> it.title.equals(title))
            .findFirst()
            .orElseThrow(IllegalArgumentException::new);
    }

    public String getTitle() {
        return title;
    }

}
