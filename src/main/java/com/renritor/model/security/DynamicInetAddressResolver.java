/*
 * Resolves host names and addresses by asking a shared configurable name service first. Whenever
 * that service returns null, it falls back to the JDK built-in resolver supplied through the
 * provider configuration.
 */
package com.renritor.model.security;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.net.spi.InetAddressResolver;
import java.net.spi.InetAddressResolverProvider;
import java.util.Arrays;
import java.util.stream.Stream;

import org.jkiss.code.NotNull;

/**
 * IP address resolver.
 */
public class DynamicInetAddressResolver implements InetAddressResolver {

    @NotNull
    private final InetAddressResolverProvider.Configuration configuration;

    public DynamicInetAddressResolver(@NotNull InetAddressResolverProvider.Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public Stream<InetAddress> lookupByName(String host, LookupPolicy lookupPolicy) throws UnknownHostException {
        InetAddress[] inetAddresses = ConfigurableNameService.INSTANCE.lookupAllHostAddr(host);
        // Only null means there is no configured mapping; an empty array would be returned as an
        // empty stream rather than falling back.
        if (inetAddresses != null) {
            return Arrays.stream(inetAddresses);
        }
        return configuration.builtinResolver().lookupByName(host, lookupPolicy);
    }

    @Override
    public String lookupByAddress(byte[] addr) throws UnknownHostException {
        String host = ConfigurableNameService.INSTANCE.getHostByAddr(addr);
        if (host != null) {
            return host;
        }
        // The reverse lookup also falls back only on null, and any UnknownHostException from the
        // built-in resolver propagates to the caller.
        return configuration.builtinResolver().lookupByAddress(addr);
    }
}
