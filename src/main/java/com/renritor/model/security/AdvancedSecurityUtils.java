package com.renritor.model.security;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.nio.ByteOrder;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.StringJoiner;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;

/**
 * Advanced security relates utils and methods.
 */
public class AdvancedSecurityUtils {
    /**
     * Restore public key from given shaked array.
     *
     * @param algorithm algorithm name.
     * @param data shaked data of given.
     * @param length original key length.
     *
     * @return public key.
     *
     * @throws DBException on error.
     */
    public static PublicKey getPublicKey(@NotNull String algorithm, @NotNull long[] data, int length) throws DBException {
        // Bytes are rebuilt with the platform's native byte order, so the longs must have been
        // packed with the same order to give a valid X.509 key.
        try {
            return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(shakeDownData(data, length)));
        } catch (InvalidKeySpecException e) {
            throw new DBException("Invalid public key", e);
        } catch (NoSuchAlgorithmException e) {
            throw new DBException("Invalid algorithm", e);
        }
    }

    /**
     * Shake given key to more compact form.
     *
     * @param data public key.
     *
     * @return shaked data.
     */
    @NotNull
    private static String shakeUpData(byte[] data) {
        VarHandle handle = MethodHandles.byteArrayViewVarHandle(long[].class, ByteOrder.nativeOrder());
        byte[] buffer = Arrays.copyOf(data, (data.length + Long.BYTES - 1) / Long.BYTES * Long.BYTES);

        StringJoiner string = new StringJoiner(", ", "{", "}");
        for (int i = 0; i < buffer.length; i += Long.BYTES) {
            string.add("%#018xL".formatted((long) handle.get(buffer, i)));
        }

        return string.toString();
    }

    /**
     * Return original key from shaked data.
     *
     * @param input shaked data.
     * @param length original key length.
     *
     * @return public key byte array.
     */
    @NotNull
    private static byte[] shakeDownData(@NotNull long[] input, int length) {
        // Each long fills 8 bytes, then the result is cut to the real key length. Example: length
        // 13 comes from 2 longs, giving 16 bytes trimmed to 13. A length above input.length * 8
        // pads with zero bytes, and a negative one throws.
        VarHandle handle = MethodHandles.byteArrayViewVarHandle(long[].class, ByteOrder.nativeOrder());
        byte[] buffer = new byte[input.length * Long.BYTES];
        for (int i = 0; i < input.length; i++) {
            handle.set(buffer, i * Long.BYTES, input[i]);
        }
        return Arrays.copyOf(buffer, length);
    }

}
