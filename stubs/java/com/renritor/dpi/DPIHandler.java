// Stand-in for the detached-process plug-in's DPIHandler: only the members this plug-in calls.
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
