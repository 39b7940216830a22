/*
 * Pairs a resource type with the variable-length argument strings of one command.
 */
package com.renritor.model.net.k8s.comand;

import com.renritor.model.net.k8s.K8SResourceType;

public record K8sCommand(K8SResourceType resourceType, String... arguments) {
}
