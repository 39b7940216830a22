/*
 * Declares the handler id and the property keys that DynamicProxySelector reads from a data
 * source's handler configuration. These keys decide whether PAC discovery runs and which OS,
 * browser and environment search strategies it uses.
 */
package com.renritor.model.net.proxy;

import org.jkiss.dbeaver.model.impl.net.SocksProxyImpl;

/**
 * Dynamic Proxy Server configuration
 */
public class DynamicProxyHandler extends SocksProxyImpl {
    public static final String DYNAMIC_PROXY_HANDLER_ID = "dynamic_proxy";

    /**
     * When this is false, the selector skips PAC discovery entirely and goes on to the data
     * source's own proxy list.
     */
    public static final String PROP_PAC_ENABLED = "pac_enabled";
    public static final String PROP_STRAT_OS = "pac_strategy_os";
    public static final String PROP_STRAT_BROWSER = "pac_strategy_browser";
    public static final String PROP_STRAT_ENVIRONMENT = "pac_strategy_env";
    public static final String PROP_STRAT_JAVA = "pac_strategy_java";

    @Override
    public boolean matchesParameters(String host, int port) {
        return super.matchesParameters(host, port);
    }
}
