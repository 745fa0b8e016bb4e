package com.dropbox.mfsdk.utils;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class MapUtil {
    /**
     * The object's fields as a map that can be changed.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> toMap(Object object) {
        // A plain object comes back as a JSONObject, which is a Map. A String or number is not a
        // Map and throws ClassCastException at this cast; null gives null.
        return (Map<String, Object>) JSON.toJSON(object);
    }
}
