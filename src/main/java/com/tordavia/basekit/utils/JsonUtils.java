package com.tordavia.basekit.utils;

import com.google.gson.Gson;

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
            jsonString = jsonString.substring(1, jsonString.length() - 1);
            // Splitting on "}," drops the closing brace, so every piece but the last gets it back:
            // "[{a},{b}]" splits into "{a" and "{b}", which become "{a}" and "{b}".
            String[] array = jsonString.split("\\},");
            String temp;
            for (int i = 0, j = array.length; i < j; i++) {
                temp = (i == j - 1) ? array[i] : array[i] + "}";
                t = getObj(temp, cls);
                list.add(t);
            }
        }
        // Input that is empty or not wrapped in brackets gives null, never an empty list.
        return list.size() == 0 ? null : list;
    }


}
