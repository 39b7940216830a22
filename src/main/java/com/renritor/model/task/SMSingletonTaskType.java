/*
 * Kinds of singleton task, of which DEPLOYMENT_DOMAIN_REFRESH is the only one.
 */
package com.renritor.model.task;

public enum SMSingletonTaskType {
    DEPLOYMENT_DOMAIN_REFRESH
}
