package com.baidu.appx.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {

    public static String getString(JSONObject json, String key) {
        return getString(json, key, "");
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        return json == null ? defaultValue : json.optString(key, defaultValue);
    }

    /**
     * null when the key is missing or not an array.
     */
    public static JSONArray getArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }
}
