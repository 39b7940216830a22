package com.renritor.dpi;

/**
 * The detached process as seen by its client.
 */
public interface DPIHandler {

    /**
     * Readable description of the process.
     */
    String info();
}
