/*
 * Static factory for an empty HashMap with inferred key and value types.
 */
package com.biz.util;

import java.util.HashMap;

public class Maps {

    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<>();
    }
}
