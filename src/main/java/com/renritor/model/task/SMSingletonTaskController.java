/*
 * Declares starting a singleton task with a timeout and ending it, both by task type and both
 * returning a boolean.
 */
package com.renritor.model.task;

import org.jkiss.dbeaver.DBException;

public interface SMSingletonTaskController {
    String TASKS_ENDPOINT_URL = "tasks";

    boolean createSingletonTask(SMSingletonTaskType task, int timeoutInSeconds) throws DBException;

    boolean endTask(SMSingletonTaskType task) throws DBException;
}
