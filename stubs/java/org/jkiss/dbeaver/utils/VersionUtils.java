// Stand-in for the host platform's VersionUtils: only the members this plug-in calls.
package org.jkiss.dbeaver.utils;

public final class VersionUtils {

    private VersionUtils() {
    }

    /**
     * Compares dotted versions part by part as numbers ("25.1.4" is less than "25.1.10"); a
     * missing part counts as 0, and the leading digits of a part are its number.
     */
    public static int compareVersions(String first, String second) {
        String[] firstParts = first.trim().split("\\.");
        String[] secondParts = second.trim().split("\\.");
        int length = Math.max(firstParts.length, secondParts.length);
        for (int i = 0; i < length; i++) {
            long a = i < firstParts.length ? leadingNumber(firstParts[i]) : 0;
            long b = i < secondParts.length ? leadingNumber(secondParts[i]) : 0;
            if (a != b) {
                return Long.compare(a, b);
            }
        }
        return 0;
    }

    public static boolean isVersionLessThan(String version, String otherVersion) {
        return compareVersions(version, otherVersion) < 0;
    }

    private static long leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }
}
