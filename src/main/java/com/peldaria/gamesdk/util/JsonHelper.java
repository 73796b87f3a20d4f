/*
 * Converts objects to and from pretty-printed JSON through one shared Gson instance. Two exclusion
 * strategies read @Expose separately for each direction, so a field is dropped only when its
 * annotation sets that direction's flag to false; fields without @Expose are always kept.
 */
package com.peldaria.gamesdk.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;

public class JsonHelper {

    /**
     * Built once and shared by both helper methods; Gson instances are thread-safe, so concurrent
     * calls can use it.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .addSerializationExclusionStrategy(new GsonExclusionStrategy())
            .addDeserializationExclusionStrategy(new DeserializeExclusion())
            .create();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        // Stays null when parsing fails, so callers must treat a null result as unreadable input.
        T object = null;
        try {
            object = GSON.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
        }
        return object;
    }

    public static class DeserializeExclusion implements ExclusionStrategy {

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            Expose annotation = f.getAnnotation(Expose.class);
            // Skips only fields marked @Expose(deserialize = false); unannotated fields and fields
            // left at the default true are read.
            return annotation != null && !annotation.deserialize();
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }

    public static class GsonExclusionStrategy implements ExclusionStrategy {

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            Expose annotation = f.getAnnotation(Expose.class);
            // The same check for writing: @Expose(serialize = false) keeps the field out of toJson
            // output, while every other field is written.
            return annotation != null && !annotation.serialize();
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }
}
