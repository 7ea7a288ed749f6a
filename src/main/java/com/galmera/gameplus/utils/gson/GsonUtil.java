package com.galmera.gameplus.utils.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * JSON解析，字符串形式的JSON对象或数组按目标类型再解析一次(QuoteTypeAdapter)
 */
public class GsonUtil {

    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapterFactory(new QuoteTypeAdapter())
            .create();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
