/*
 * Static wrapper around one shared Gson instance, converting objects to JSON and JSON back to
 * objects.
 */
package com.telrevan.hengchengshi.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Gson工具类
 */
public class GsonUtil {
    private static final Gson gson = new Gson();

    private GsonUtil() {
    }

    /**
     * 对象转json
     */
    public static String GsonString(Object object) {
        return gson.toJson(object);
    }

    /**
     * json转对象，无法解析时返回null
     */
    public static <T> T GsonToBean(String json, Class<T> cls) {
        try {
            // Malformed JSON or mismatched types yield null instead of an exception, so callers
            // must check for null.
            return gson.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
