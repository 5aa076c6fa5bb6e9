package com.zennoza.android.sdk.common.internal.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map helpers.
 */
public class MapUtils {

    private MapUtils() {
    }

    /**
     * Keeps the first maxEntries entries, in the map's iteration order.
     *
     * @return the map itself when it is null or small enough, otherwise a new map
     */
    public static Map<String, String> trimKeyValues(Map<String, String> map, int maxEntries) {
        // A null or empty map is returned as is. A non-empty map with maxEntries of 0 or less
        // becomes an empty new map.
        if (map == null || map.size() <= maxEntries) {
            return map;
        }
        // A LinkedHashMap preserves the source's iteration order, so a HashMap source keeps
        // whatever order it iterates in.
        Map<String, String> trimmed = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (trimmed.size() >= maxEntries) {
                break;
            }
            trimmed.put(entry.getKey(), entry.getValue());
        }
        return trimmed;
    }
}
