// Stand-in for the host platform's WorkspaceConfigEventManager: only the members this plug-in calls.
package org.jkiss.dbeaver.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.jkiss.dbeaver.Log;

/**
 * Tells listeners that a configuration file of the workspace changed. The host calls
 * {@link #fireConfigChangedEvent} when it sees a file change.
 */
public final class WorkspaceConfigEventManager {

    private static final Log log = Log.getLog(WorkspaceConfigEventManager.class);

    private static final Map<String, List<Consumer<Object>>> listeners = new ConcurrentHashMap<>();

    private WorkspaceConfigEventManager() {
    }

    public static void addConfigChangedListener(String configName, Consumer<Object> listener) {
        listeners.computeIfAbsent(configName, name -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /**
     * Calls the listeners of the file in the order they were added; a failing listener is logged
     * and the others still run.
     */
    public static void fireConfigChangedEvent(String configName) {
        for (Consumer<Object> listener : new ArrayList<>(listeners.getOrDefault(configName, List.of()))) {
            try {
                listener.accept(configName);
            } catch (Exception e) {
                log.error("Error notifying configuration listener of " + configName, e);
            }
        }
    }
}
