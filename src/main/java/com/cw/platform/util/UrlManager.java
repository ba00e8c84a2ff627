package com.cw.platform.util;

import java.util.HashMap;
import java.util.Map;

/** Request URLs by interface id, filled from the init answer (InitHandler.applyInitSettings). */
public class UrlManager {
    private static final Map<Integer, String> urls = new HashMap<Integer, String>();

    public static synchronized void setUrl(int id, String url) {
        urls.put(id, url);
    }

    /** null until the id has been set. */
    public static synchronized String getUrl(int id) {
        return urls.get(id);
    }
}
