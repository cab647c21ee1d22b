package com.tordavia.basekit.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils {

    /**
     * 解析成对象
     */
    public static <T> T getObj(String str, Class<T> cls) {
        return new Gson().fromJson(str, cls);
    }

    /**
     * 类解析成json字符串
     */
    public static <T> String getJsonString(T t) {
        return new Gson().toJson(t, t.getClass());
    }

    /**
     * json数组字符串解析成List<T>集合对象，结果为空时返回null
     */
    public static <T> List<T> getObjList(String jsonString, Class<T> cls) {
        List<T> list = new ArrayList<>();
        T t;
        if (jsonString.startsWith("[") && jsonString.endsWith("]")) {
            // Gson splits the array itself, so objects nested in an element and strings holding
            // "}," stay whole.
            for (JsonElement element : new JsonParser().parse(jsonString).getAsJsonArray()) {
                t = new Gson().fromJson(element, cls);
                list.add(t);
            }
        }
        // Input that is empty, an empty array or not wrapped in brackets gives null, never an empty list.
        return list.size() == 0 ? null : list;
    }


}
