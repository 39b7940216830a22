/*
 * Registers names in the configurable name service singleton and checks that the JVM's own lookups
 * use it in both directions, while unregistered names still resolve. The registration stays in
 * place for the rest of the JVM.
 */
package com.renritor.model.security;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class DynamicInetAddressResolverTest {

    @Test
    void configuredNamesResolveInThisJvm() throws Exception {
        ConfigurableNameService.INSTANCE.setHostAddresses("Multi.Test", InetAddress.getByName("127.0.0.2"), InetAddress.getByName("::1"));
        // Lookup ignores case and returns addresses in the registered order. The literal addresses
        // on the line above need no DNS.
        assertEquals(List.of("127.0.0.2", "0:0:0:0:0:0:0:1"),
            Arrays.stream(InetAddress.getAllByName("multi.TEST")).map(InetAddress::getHostAddress).toList());
        // Reverse lookup returns the name as it was registered.
        assertEquals("Multi.Test", InetAddress.getByAddress(new byte[] {127, 0, 0, 2}).getHostName());
        assertTrue(InetAddress.getByName("localhost").isLoopbackAddress());
    }
}
