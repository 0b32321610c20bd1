package com.welnoto.ischool.net.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

public class JsonMappingManager {
    /**
     * Fills the model's fields from the JSON text and returns the model.
     */
    public static <T> T fillModel(final T model, String json) {
        new GsonBuilder().registerTypeAdapter(model.getClass(), (InstanceCreator<T>) type -> model)
                .create().fromJson(json, model.getClass());
        return model;
    }

    public static String toJson(Object model) {
        return new Gson().toJson(model);
    }
}
