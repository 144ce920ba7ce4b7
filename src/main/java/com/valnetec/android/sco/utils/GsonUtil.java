/*
 * Shares one Gson set to the date pattern DateUtils.FORMAT_YEAR_MONTH_DAY_HOUR_MIN_SEC; the
 * fromJson overloads and toJson all go through it, so every date parsed or written here uses that
 * pattern.
 */
package com.valnetec.android.sco.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * 统一的Gson工具，日期格式与服务端一致：yyyy-MM-dd HH:mm:ss
 */
public class GsonUtil {

    /**
     * Gson is thread-safe, so one instance serves all callers; the field is public and not final,
     * so assigning it changes every helper below.
     */
    public static Gson GSON = new GsonBuilder()
            .setDateFormat(DateUtils.FORMAT_YEAR_MONTH_DAY_HOUR_MIN_SEC)
            .create();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(JsonElement json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T fromJson(JsonElement json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
