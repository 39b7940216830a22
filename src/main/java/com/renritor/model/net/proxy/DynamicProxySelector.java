/*
 * Chooses proxies per URI in layers. Localhost goes straight to the parent selector. Other URIs
 * first try the active data source's dynamic proxy configuration. If there is no active data
 * source or the lookup fails, the parent selector is asked, and an empty or NO_PROXY answer from
 * it triggers a shared default proxy search. A per-thread flag makes any select call nested inside
 * these lookups go straight to the parent result.
 */
package com.renritor.model.net.proxy;

import com.github.markusbernhardt.proxy.ProxySearch;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.runtime.net.GlobalProxySelector;
import org.jkiss.utils.CommonUtils;

/**
 * Dynamic proxy selector
 */
public class DynamicProxySelector extends GlobalProxySelector {
    private static final Log log = Log.getLog(DynamicProxySelector.class);

    /**
     * Shared by all instances and built once, with OS, browser, environment and Java strategies
     * added in that order.
     */
    private static final ProxySearch DEFAULT_PROXY_SEARCH;
    static {
        DEFAULT_PROXY_SEARCH = new ProxySearch();
        DEFAULT_PROXY_SEARCH.addStrategy(ProxySearch.Strategy.OS_DEFAULT);
        DEFAULT_PROXY_SEARCH.addStrategy(ProxySearch.Strategy.BROWSER);
        DEFAULT_PROXY_SEARCH.addStrategy(ProxySearch.Strategy.ENV_VAR);
        DEFAULT_PROXY_SEARCH.addStrategy(ProxySearch.Strategy.JAVA);
    }

    /**
     * Re-entry guard: while set, select skips the data source and PAC lookups and falls back to
     * the parent selector's result. Each thread has its own flag.
     */
    private final ThreadLocal<Boolean> isSearching = ThreadLocal.withInitial(() -> false);

    public DynamicProxySelector(ProxySelector parentSelector) {
        super(parentSelector);
    }

    @Override
    public List<Proxy> select(URI uri) {
        // Uses the inherited select, not getParent().select, for hosts this class does not handle.
        if (!canHandleURI(uri)) {
            // just call default proxy selector for this
            return super.select(uri);
        }

        // The flag is set before the lookup, so a select call made on this thread during the
        // lookup skips this block.
        if (!isSearching.get()) {
            isSearching.set(true);
            try {
                DBPDataSourceContainer activeContext = getActiveDataSourceContainer(uri);
                if (activeContext != null) {
                    List<Proxy> proxies = selectDataSourceProxy(uri, activeContext);
                    if (!proxies.isEmpty()) {
                        log.debug("Proxy configuration detected: " + proxies);
                    }
                    // Once a container is found, its result is returned even when empty, so the
                    // parent fallback below is not reached.
                    return proxies;
                }
            } catch (Throwable e) {
                // Errors are only logged at debug level; control then falls through to the parent
                // selector.
                log.debug("Error selecting dynamic proxy", e);
            } finally {
                // Reset in finally so a failed lookup does not leave this thread permanently in
                // fallback mode.
                isSearching.set(false);
            }
        }

        List<Proxy> proxies = getParent().select(uri);
        // If the parent returns no proxies, or returns only NO_PROXY outside a nested call, the
        // shared default search is tried. A null selector from the search leaves the parent result
        // unchanged.
        if (CommonUtils.isEmpty(proxies) || (proxies.size() == 1 && proxies.get(0) == Proxy.NO_PROXY) && !isSearching.get()) {
            try {
                isSearching.set(true);
                ProxySearch defProxySearcher = getDefaultProxySearcher();
                ProxySelector polySelector = defProxySearcher.getProxySelector();
                if (polySelector != null) {
                    proxies = polySelector.select(uri);
                }
            } catch (Throwable e) {
                log.debug("Default PAC error", e);
            } finally {
                isSearching.set(false);
            }
        }

        // Logs only when the result is something other than a single DIRECT entry.
        if (!proxies.isEmpty() && (proxies.size() != 1 || proxies.getFirst().type() != Proxy.Type.DIRECT)) {
            log.debug("Use default proxy configuration: " + proxies);
        }
        return proxies;
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        // Forwards to the parent handling first, then records the failure at debug level.
        super.connectFailed(uri, sa, ioe);

        log.debug("Proxy connection failed for " + uri, ioe);
    }

    //////////////////////////////////////////////////////////////////
    // Helpers

    private List<Proxy> selectDataSourceProxy(URI uri, DBPDataSourceContainer activeContext) {
        // Resolution order: a missing or disabled handler goes to the parent selector. With PAC
        // enabled, a non-null PAC selector's answer wins. Otherwise the inherited data source
        // proxy list is used, and the parent selector is used only if that list is null.
        DBWHandlerConfiguration proxyConfig = activeContext.getActualConnectionConfiguration().getHandler(DynamicProxyHandler.DYNAMIC_PROXY_HANDLER_ID);
        if (proxyConfig == null || !proxyConfig.isEnabled()) {
            // No overriding configuration - just use default options
            return getParent().select(uri);
        }

        if (proxyConfig.getBooleanProperty(DynamicProxyHandler.PROP_PAC_ENABLED)) {
            ProxySearch proxySearch = getProxySearcher(uri, proxyConfig);
            ProxySelector polySelector = proxySearch.getProxySelector();
            if (polySelector != null) {
                return polySelector.select(uri);
            }
        }

        List<Proxy> proxies = super.getProxiesForDataSource(uri, activeContext);
        if (proxies != null) {
            return proxies;
        }

        return getParent().select(uri);
    }


    private boolean canHandleURI(URI uri) {
        String host = uri.getHost();
        if ("localhost".equals(host) || "127.0.0.1".equals(host)) {
            // Localhost is left to the default selector
            return false;
        }
        return true;
    }

    /**
     * Builds a fresh search on every call. OS, browser and environment are added only when their
     * flags are set, and Java always comes last. For example, with only the browser flag set, the
     * strategies are BROWSER then JAVA.
     */
    private ProxySearch getProxySearcher(URI uri, DBWHandlerConfiguration proxyConfig) {
        ProxySearch proxySearch = new ProxySearch();

        if (proxyConfig.getBooleanProperty(DynamicProxyHandler.PROP_STRAT_OS)) {
            proxySearch.addStrategy(ProxySearch.Strategy.OS_DEFAULT);
        }
        if (proxyConfig.getBooleanProperty(DynamicProxyHandler.PROP_STRAT_BROWSER)) {
            proxySearch.addStrategy(ProxySearch.Strategy.BROWSER);
        }
        if (proxyConfig.getBooleanProperty(DynamicProxyHandler.PROP_STRAT_ENVIRONMENT)) {
            proxySearch.addStrategy(ProxySearch.Strategy.ENV_VAR);
        }
        proxySearch.addStrategy(ProxySearch.Strategy.JAVA);

        return proxySearch;
    }

    private ProxySearch getDefaultProxySearcher() {
        // Returns the static instance, so the fallback path never rebuilds its strategy list.
        return DEFAULT_PROXY_SEARCH;
    }
}
