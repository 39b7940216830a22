// Stand-in for the host platform's network handler contract: only the members this plug-in overrides.
package org.jkiss.dbeaver.model.net;

public interface DBWNetworkHandler {

    /**
     * Whether this handler serves connections to the given host and port.
     */
    boolean matchesParameters(String host, int port);
}
