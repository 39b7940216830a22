// Stand-in for the detached-process plug-in's DPIProcessController: only the members this plug-in calls.
package com.renritor.dpi;

import java.net.URI;

import org.jkiss.code.Nullable;

/**
 * A running detached process.
 */
public interface DPIProcessController extends AutoCloseable {

    @Nullable
    DPIHandler getHandler();

    /**
     * Where the process accepts connections: its host and port.
     */
    URI getConnectionURI();

    /**
     * Ends the process.
     */
    @Override
    void close();
}
