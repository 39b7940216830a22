// Stand-in for the host platform's GlobalProxySelector: only the members this plug-in calls, plus the registration the host does while connecting.
package org.jkiss.dbeaver.runtime.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.net.DBWHandlerType;

/**
 * The platform's proxy selector: it answers from its parent (the JVM's previous selector) and
 * knows which data source is connecting to which host, so subclasses can apply that data
 * source's proxy settings.
 */
public class GlobalProxySelector extends ProxySelector {

    private static final int DEFAULT_SOCKS_PORT = 1080;

    /** Host name (lower case) of a connection being opened, to the data source opening it. */
    private static final Map<String, DBPDataSourceContainer> CONNECTING_DATA_SOURCES = new ConcurrentHashMap<>();

    private final ProxySelector parent;

    public GlobalProxySelector(ProxySelector parent) {
        this.parent = parent;
    }

    /**
     * Called by the host when a data source starts opening a connection to the host.
     */
    public static void registerConnectingDataSource(String host, DBPDataSourceContainer container) {
        CONNECTING_DATA_SOURCES.put(host.toLowerCase(Locale.ROOT), container);
    }

    /**
     * Called by the host when that connection is open or has failed.
     */
    public static void unregisterConnectingDataSource(String host) {
        CONNECTING_DATA_SOURCES.remove(host.toLowerCase(Locale.ROOT));
    }

    public ProxySelector getParent() {
        return parent;
    }

    @Override
    public List<Proxy> select(URI uri) {
        if (parent == null) {
            return List.of(Proxy.NO_PROXY);
        }
        return parent.select(uri);
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        if (parent != null) {
            parent.connectFailed(uri, sa, ioe);
        }
    }

    /**
     * The data source whose connection is being opened to the URI's host, or null.
     */
    protected DBPDataSourceContainer getActiveDataSourceContainer(URI uri) {
        String host = uri.getHost();
        if (host == null) {
            return null;
        }
        return CONNECTING_DATA_SOURCES.get(host.toLowerCase(Locale.ROOT));
    }

    /**
     * A SOCKS proxy from the first enabled proxy handler of the data source that names a host, or
     * null when it has none.
     */
    protected List<Proxy> getProxiesForDataSource(URI uri, DBPDataSourceContainer container) {
        for (DBWHandlerConfiguration handler : container.getActualConnectionConfiguration().getHandlers()) {
            if (!handler.isEnabled() || handler.getType() != DBWHandlerType.PROXY) {
                continue;
            }
            String proxyHost = handler.getStringProperty("host");
            if (proxyHost == null || proxyHost.isBlank()) {
                continue;
            }
            int proxyPort = handler.getIntProperty("port");
            if (proxyPort <= 0) {
                proxyPort = DEFAULT_SOCKS_PORT;
            }
            return List.of(new Proxy(Proxy.Type.SOCKS, InetSocketAddress.createUnresolved(proxyHost.trim(), proxyPort)));
        }
        return null;
    }
}
