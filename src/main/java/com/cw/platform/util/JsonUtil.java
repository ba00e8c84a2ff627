package com.cw.platform.util;

import org.json.JSONObject;

/** Lenient readers for the server's JSON: missing or null keys give "" or 0. */
public class JsonUtil {

    public static String getString(JSONObject obj, String key) {
        if (obj == null || key == null || obj.isNull(key)) return "";
        return obj.optString(key, "");
    }

    public static int getInt(JSONObject obj, String key) {
        return obj == null || key == null ? 0 : obj.optInt(key, 0);
    }

    public static long getLong(JSONObject obj, String key) {
        return obj == null || key == null ? 0L : obj.optLong(key, 0L);
    }
}
