/*
 * InetAddressResolverProvider subclass that wraps each runtime-supplied configuration in a new
 * DynamicInetAddressResolver, which keeps the built-in resolver as its fallback.
 */
package com.renritor.model.security;

import java.net.spi.InetAddressResolver;
import java.net.spi.InetAddressResolverProvider;

public class DynamicInetAddressResolverProvider extends InetAddressResolverProvider {
    @Override
    public InetAddressResolver get(Configuration configuration) {
        return new DynamicInetAddressResolver(configuration);
    }

    @Override
    public String name() {
        return "DBeaverResolver";
    }
}
