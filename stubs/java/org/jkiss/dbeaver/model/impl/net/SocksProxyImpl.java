// Stand-in for the host platform's SocksProxyImpl: only the members this plug-in overrides.
package org.jkiss.dbeaver.model.impl.net;

import org.jkiss.dbeaver.model.net.DBWNetworkHandler;

/**
 * A SOCKS proxy handler. It opens nothing itself: its "host" and "port" settings are read by the
 * proxy selector when a connection is made.
 */
public class SocksProxyImpl implements DBWNetworkHandler {

    /**
     * A proxy is no endpoint of its own, so it serves no particular host and port.
     */
    @Override
    public boolean matchesParameters(String host, int port) {
        return false;
    }
}
