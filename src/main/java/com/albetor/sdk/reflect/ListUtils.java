/*
 * Holds a comma separator and a null-or-empty list check. The throwing constructor stops
 * instantiation, including through reflection.
 */
package com.albetor.sdk.reflect;

import java.util.List;

public final class ListUtils {
    private static String separator;

    static {
        ListUtils.separator = ",";
    }

    private ListUtils() {
        throw new AssertionError();
    }

    @SuppressWarnings("unused")
    private static <V> boolean isEmptyList(final List<V> lst) {
        return lst == null || lst.size() == 0;
    }
}
