/*
 * Copies each string of the list, in order, into a new JSONArray, logging through Logger and
 * skipping any element whose put fails.
 */
package com.albetor.sdk.reflect;

import java.util.List;

import org.json.JSONArray;

public final class JsonUtils {
    public static JSONArray stringListToJSONArray(final List<String> lst) {
        final JSONArray array = new JSONArray();
        for (final String s : lst) {
            try {
                array.put(s);
            } catch (final Exception e) {
                Logger.error("stringListToJSONArray error", e);
            }
        }
        return array;
    }
}
