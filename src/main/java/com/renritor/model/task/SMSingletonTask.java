/*
 * Record of a singleton task of one type, started at dateTime; for example, a start of 10:00:00
 * with a 90-second timeout expires at 10:01:30.
 */
package com.renritor.model.task;

import java.time.LocalDateTime;

public record SMSingletonTask(SMSingletonTaskType type, LocalDateTime dateTime, int timeoutInSeconds) {
    public LocalDateTime getExpirationTime() {
        return dateTime.plusSeconds(timeoutInSeconds);
    }
}
