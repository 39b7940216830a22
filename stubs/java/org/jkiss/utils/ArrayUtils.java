// Stand-in for the host platform's ArrayUtils: only the members this plug-in calls.
package org.jkiss.utils;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }
}
