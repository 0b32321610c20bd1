package com.welnoto.ischool.net.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

/**
 * Maps JSON text to the app's models and back.
 */
public class JsonMappingManager {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object model) {
        return GSON.toJson(model);
    }

    /**
     * Fills the given model's fields from the JSON text and returns it.
     */
    @SuppressWarnings("unchecked")
    public static <T> T fillModel(final T model, String json) {
        InstanceCreator<T> same = type -> model;
        return (T) new GsonBuilder().registerTypeAdapter(model.getClass(), same).create()
                .fromJson(json, model.getClass());
    }
}
