package com.zennoza.android.sdk.common.internal.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Null-safe collection helpers.
 */
public class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * @return true for null or an empty collection
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * @return true for null or an empty map
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Splits a list, in order, into consecutive lists of at most maxLength elements; e.g. 23
     * elements with maxLength 10 give lists of 10, 10 and 3. A maxLength below 1 keeps the list
     * whole.
     *
     * @return the parts, each a new list; empty for a null or empty list
     */
    public static <T> List<List<T>> splitListByLength(List<T> list, int maxLength) {
        List<List<T>> parts = new ArrayList<>();
        if (isEmpty(list)) {
            return parts;
        }
        // A step of 0 or less would never end the loop. Using the list size instead yields exactly
        // one part.
        int partLength = maxLength > 0 ? maxLength : list.size();
        for (int start = 0; start < list.size(); start += partLength) {
            int end = Math.min(start + partLength, list.size());
            // Copied, because a subList view would fail once the source list is structurally
            // changed.
            parts.add(new ArrayList<>(list.subList(start, end)));
        }
        return parts;
    }
}
