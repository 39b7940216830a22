/*
 * Checks that a public key can be rebuilt from its encoding packed into longs, and that a bad
 * algorithm name or corrupted bytes give distinct DBException messages.
 */
package com.renritor.model.security;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.Arrays;

import org.jkiss.dbeaver.DBException;
import org.junit.jupiter.api.Test;

class AdvancedSecurityUtilsTest {

    private static long[] pack(byte[] data) {
        // Rounds up to whole longs: 162 bytes give (162 + 7) / 8 = 21 longs, which is 168 bytes
        // with 6 zero bytes of padding. The true length is passed separately.
        long[] longs = new long[(data.length + 7) / 8];
        ByteBuffer.wrap(Arrays.copyOf(data, longs.length * 8)).order(ByteOrder.nativeOrder()).asLongBuffer().get(longs);
        return longs;
    }

    @Test
    void restoresKeysAndRejectsBadInput() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        PublicKey key = generator.generateKeyPair().getPublic();
        byte[] encoded = key.getEncoded();
        // A length that is not a multiple of 8 guarantees the padding has to be trimmed.
        assertNotEquals(0, encoded.length % 8);
        assertEquals(key, AdvancedSecurityUtils.getPublicKey("RSA", pack(encoded), encoded.length));
        assertEquals("Invalid algorithm",
            assertThrows(DBException.class, () -> AdvancedSecurityUtils.getPublicKey("NoSuch", pack(encoded), encoded.length)).getMessage());
        // Flips bits near the start of the encoding, which pack reads again inside the lambda, so
        // the bytes no longer parse as a key.
        encoded[5] ^= 0x55;
        assertEquals("Invalid public key",
            assertThrows(DBException.class, () -> AdvancedSecurityUtils.getPublicKey("RSA", pack(encoded), encoded.length)).getMessage());
    }
}
