package com.renritor.model.security;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;

/**
 * Host names configured by the application. They are answered before the built-in resolver.
 */
public class ConfigurableNameService {

    public static final ConfigurableNameService INSTANCE = new ConfigurableNameService();

    private final Map<String, InetAddress[]> hosts = new ConcurrentHashMap<>();

    private ConfigurableNameService() {
    }

    /**
     * Maps a host name to the given addresses.
     */
    public void setHostAddresses(@NotNull String host, @NotNull InetAddress... addresses) throws UnknownHostException {
        InetAddress[] named = new InetAddress[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            named[i] = InetAddress.getByAddress(host, addresses[i].getAddress());
        }
        hosts.put(host.toLowerCase(Locale.ROOT), named);
    }

    /**
     * Configured addresses of the host, or null when the host is not configured.
     */
    @Nullable
    public InetAddress[] lookupAllHostAddr(@NotNull String host) {
        InetAddress[] addresses = hosts.get(host.toLowerCase(Locale.ROOT));
        return addresses == null ? null : addresses.clone();
    }

    /**
     * Configured host name of the address, or null when no configured host has it.
     */
    @Nullable
    public String getHostByAddr(@NotNull byte[] addr) {
        for (InetAddress[] addresses : hosts.values()) {
            for (InetAddress address : addresses) {
                if (Arrays.equals(address.getAddress(), addr)) {
                    return address.getHostName();
                }
            }
        }
        return null;
    }
}
