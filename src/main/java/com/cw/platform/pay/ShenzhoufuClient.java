package com.cw.platform.pay;

import android.app.Activity;

import com.cw.platform.account.ResponsePay;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a card order to the Shenzhoufu gateway named by the order (url, parameter, method) and
 * reports the gateway's code as an Integer, 200 = accepted. Callbacks run on the UI thread.
 */
public class ShenzhoufuClient {
    private static final String TAG = "ShenzhoufuClient";

    public static void submit(final Activity activity, final ResponsePay pay, final PayCallback callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    final JSONObject answer = send(pay);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(Integer.valueOf(answer.optInt("code", -1)));
                        }
                    });
                } catch (final Exception e) {
                    Logger.e(TAG, "gateway: " + e);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(ErrorCodes.ERROR_NETWORK, e.toString());
                        }
                    });
                }
            }
        }.start();
    }

    /** The order's parameters go in the query for "get", else in the body; the answer is JSON. */
    static JSONObject send(ResponsePay pay) throws Exception {
        boolean get = "get".equalsIgnoreCase(pay.getMethod());
        String param = pay.getParameter() == null ? "" : pay.getParameter();
        String url = pay.getUrl();
        if (get && param.length() > 0) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + param;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        if (!get) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(param.getBytes("UTF-8"));
            out.close();
        }
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; in != null && (n = in.read(buf)) > 0;) {
            body.write(buf, 0, n);
        }
        conn.disconnect();
        return new JSONObject(body.toString("UTF-8"));
    }
}
