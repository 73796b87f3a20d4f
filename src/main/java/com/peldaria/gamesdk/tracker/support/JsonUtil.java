/*
 * Gson wrappers: two shared Gson instances, one pretty-printed and one compact, turn objects into
 * JSON, and parsing goes through the pretty instance.
 */
package com.peldaria.gamesdk.tracker.support;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class JsonUtil {
    private static final Gson PRETTY_GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Gson COMPACT_GSON = new GsonBuilder().create();

    public static String toJson(Object object) {

        return PRETTY_GSON.toJson(object);
    }

    public static String toCompactJson(Object object) {
        return COMPACT_GSON.toJson(object);
    }

    /**
     * Malformed JSON is swallowed and gives null, so callers cannot tell a syntax error from a
     * null result.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        T result = null;
        try {
            result = PRETTY_GSON.fromJson(json, classOfT);
        } catch (JsonSyntaxException e) {
            // ignore
        }

        return result;
    }
}
