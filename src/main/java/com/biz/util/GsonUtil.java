/*
 * Wraps one shared Gson instance with default settings so callers need not create their own. The
 * Type overload serves generic targets such as lists, which a Class cannot express.
 */
package com.biz.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtil {

    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * The result type follows the assignment target.
     */
    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
