/*
 * Defines version strings to compare a server against, with one check of whether a server is older
 * than a given version.
 */
package com.renritor.model.auth;

public final class SMClientUtils {
    public static final String VERSION_23_3_0 = "23.3.0";
    public static final String VERSION_23_3_4 = "23.3.4";
    public static final String VERSION_23_3_5 = "23.3.5";
    public static final String VERSION_24_0_1 = "24.0.1";
    public static final String VERSION_24_0_4 = "24.0.4";
    public static final String VERSION_24_1_0 = "24.1.0";
    public static final String VERSION_25_0_2 = "25.0.2";
    public static final String VERSION_25_0_3 = "25.0.3";
    public static final String VERSION_25_1_2 = "25.1.2";
    public static final String VERSION_25_1_4 = "25.1.4";
    public static final String VERSION_25_1_5 = "25.1.5";
    public static final String VERSION_25_3_0 = "25.3.0";
    public static final String VERSION_26_2_3 = "26.2.3";

    private SMClientUtils() {
    }

    /**
     * A null serverAPI is never legacy, while a known API with no server version set counts as
     * legacy because isServerVersionAtLeast returns false. For example, a server at 24.0.4 checked
     * against VERSION_24_1_0 compares lower, so the result is true.
     */
    public static boolean isServerLegacy(SMServerAPI serverAPI, String expectedServerVersion) {
        return serverAPI != null && !serverAPI.isServerVersionAtLeast(expectedServerVersion);
    }
}
