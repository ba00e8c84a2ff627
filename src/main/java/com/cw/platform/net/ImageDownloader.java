/*
 * Fetches an image over HTTP and decodes it into a Bitmap through one shared, lazily created
 * instance. Each failure path returns null and logs, so callers only have to check for null.
 */
package com.cw.platform.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cw.platform.util.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片下载。
 */
public class ImageDownloader {

    private static final String TAG = "ImageDownloader";
    /**
     * Created on the first call to getInstance and reused after that.
     */
    private static ImageDownloader instance;

    /**
     * synchronized, so two threads calling first at the same moment cannot create two instances.
     */
    public static synchronized ImageDownloader getInstance() {
        if (instance == null) {
            instance = new ImageDownloader();
        }
        return instance;
    }

    /** Fetches and decodes the image at url; null on any failure. Blocks, so it runs on a worker. */
    public Bitmap downloadBitmap(String url) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            // Any status other than 200, 3xx redirects included, is logged and returns null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.w(TAG, "downloadBitmap " + url + " -> " + conn.getResponseCode());
                return null;
            }
            in = conn.getInputStream();
            // decodeStream returns null when the data is not a decodable image, so that case also
            // yields null.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Logger.e(TAG, "downloadBitmap " + url + ": " + e);
            return null;
        } finally {
            // The finally block runs on every path: it closes the stream, ignoring close errors,
            // and only then disconnects.
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
            if (conn != null) conn.disconnect();
        }
    }
}
