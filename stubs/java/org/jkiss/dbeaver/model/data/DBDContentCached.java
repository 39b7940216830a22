// Stand-in for the host platform's DBDContentCached: only the members this plug-in calls.
package org.jkiss.dbeaver.model.data;

public interface DBDContentCached {

    Object getCachedValue();
}
