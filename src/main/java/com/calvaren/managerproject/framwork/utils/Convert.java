package com.calvaren.managerproject.framwork.utils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.Type;

public class Convert {

    private static final Gson GSON = new Gson();

    /**
     * Reads one JSON value of the given type from the reader.
     */
    public static <T> T fromJson(JsonReader reader, Type type) {
        return GSON.fromJson(reader, type);
    }
}
