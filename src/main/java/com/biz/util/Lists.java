/*
 * Static factories and null-tolerant emptiness checks for collections, so callers can build
 * ArrayLists without spelling out type arguments.
 */
package com.biz.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class Lists {

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<>();
    }

    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... items) {
        // A null varargs array, as from newArrayList((Object[]) null), yields an empty list with
        // capacity zero instead of throwing.
        ArrayList<E> list = new ArrayList<>(items == null ? 0 : items.length);
        if (items != null) {
            Collections.addAll(list, items);
        }
        return list;
    }

    /**
     * True for null or empty.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
