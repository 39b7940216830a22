package com.renritor.model.security;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class DynamicInetAddressResolverTest {

    @Test
    void configuredNamesResolveInThisJvm() throws Exception {
        ConfigurableNameService.INSTANCE.setHostAddresses("db.example.test", InetAddress.getByName("127.0.0.2"));
        assertEquals("127.0.0.2", InetAddress.getByName("db.example.test").getHostAddress());
        assertEquals("db.example.test", InetAddress.getByAddress(new byte[] {127, 0, 0, 2}).getHostName());
        assertTrue(InetAddress.getByName("localhost").isLoopbackAddress());
    }

    @Test
    void tableFirstThenBuiltinResolver() throws Exception {
        ConfigurableNameService names = ConfigurableNameService.INSTANCE;
        names.setHostAddresses("Multi.Test", InetAddress.getByName("127.0.0.3"), InetAddress.getByName("::1"));
        assertEquals(List.of("127.0.0.3", "0:0:0:0:0:0:0:1"),
            Arrays.stream(InetAddress.getAllByName("multi.TEST")).map(InetAddress::getHostAddress).toList());
        assertEquals("Multi.Test", InetAddress.getByAddress(new byte[] {127, 0, 0, 3}).getHostName());
        assertEquals("localhost", InetAddress.getByAddress(new byte[] {127, 0, 0, 1}).getHostName());
        names.setHostAddresses("multi.test");
        assertNull(names.lookupAllHostAddr("Multi.Test"));
        assertNull(names.getHostByAddr(new byte[] {127, 0, 0, 3}));
    }
}
