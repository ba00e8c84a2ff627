package com.cw.platform.net;

import com.cw.platform.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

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

    /** URL-encodes s as UTF-8; null gives "". */
    public static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /** GET of url: the body (the error body for an error status). */
    public static String get(String url) throws IOException {
        Logger.i(TAG, "GET " + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            return read(conn);
        } finally {
            conn.disconnect();
        }
    }

    /** Opens a POST of the URL-encoded form to url; the caller reads the answer. */
    public static HttpURLConnection postForm(String url, String form) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(20000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try {
            OutputStream out = conn.getOutputStream();
            try {
                out.write(form.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            conn.disconnect();
            throw e;
        }
        return conn;
    }

    /** The answer's body as UTF-8 text (the error body for a status of 400 or more). */
    public static String read(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                body.write(buf, 0, n);
            }
            in.close();
        }
        return body.toString("UTF-8");
    }
}
