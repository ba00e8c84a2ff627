package com.cw.platform.net;

import com.cw.platform.util.Logger;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 工具。
 */
public class NetUtils {

    private static final String TAG = "NetUtils";

    /**
     * Size of the file at url from its Content-Length header; -1 when the server gives none or the
     * request fails. Blocks, so it is called off the main thread.
     */
    public static long getContentLength(URL url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("GET");
            conn.connect();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.w(TAG, "getContentLength " + url + " -> " + conn.getResponseCode());
                return -1L;
            }
            return conn.getContentLengthLong();
        } catch (Exception e) {
            Logger.e(TAG, "getContentLength " + url + ": " + e);
            return -1L;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
