/*
 * Converts between objects and JSON through one shared Gson instance. Text that fails to parse
 * gives null instead of throwing, so callers have to check for null.
 */
package com.valvirex.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * JSON through Gson; text that does not parse gives null.
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T toObject(String json, Type type) {
        try {
            // Gson also returns null for null or empty input, so a null result does not always
            // mean the text was malformed.
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static <T> T toObject(String json, Class<T> clazz) {
        return toObject(json, (Type) clazz);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
