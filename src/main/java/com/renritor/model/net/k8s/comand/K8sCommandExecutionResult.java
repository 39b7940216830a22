/*
 * Holds a command's captured standard output together with its resource type.
 */
package com.renritor.model.net.k8s.comand;

import com.renritor.model.net.k8s.K8SResourceType;

public record K8sCommandExecutionResult(K8SResourceType resourceType, String stdOut) {
}
