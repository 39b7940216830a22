package com.renritor.model.auth;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.utils.VersionUtils;

public class MSClientUtils {

    /**
     * Minimum server versions meant to be passed as expectedServerVersion to isServerLegacy.
     */
    public static String VERSION_23_3_0 = "23.3.0";
    public static String VERSION_23_3_4 = "23.3.4";
    public static String VERSION_23_3_5 = "23.3.5";
    public static String VERSION_24_0_1 = "24.0.1";
    public static String VERSION_24_0_4 = "24.0.4";
    public static String VERSION_24_1_0 = "24.1.0";
    public static String VERSION_25_0_2 = "25.0.2";
    public static String VERSION_25_0_3 = "25.0.3";
    public static String VERSION_25_1_2 = "25.1.2";
    public static String VERSION_25_1_4 = "25.1.4";

    /**
     * Checks whether the server reports a version older than the expected one.
     * @param smServerAPI - the server API used to read the server version, may be null.
     * @param expectedServerVersion - the minimal server version that is not considered legacy.
     *
     * @return true when the server version is known and less than the expected version,
     * false when it is unknown or not less than the expected version.
     */
    public static boolean isServerLegacy(@Nullable SMServerAPI smServerAPI, @NotNull String expectedServerVersion) {
        // An absent API and an unreported version both leave serverVersion null, so an unknown
        // server is treated as not legacy.
        String serverVersion = smServerAPI != null && smServerAPI.getServerVersion() != null
            ? smServerAPI.getServerVersion() : null;

        // Only a known version strictly below expectedServerVersion counts as legacy; a server
        // reporting exactly the expected version is not legacy.
        if (serverVersion != null && VersionUtils.isVersionLessThan(serverVersion, expectedServerVersion)) {
            return true;
        }
        return false;
    }
}
