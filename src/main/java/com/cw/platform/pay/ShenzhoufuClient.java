package com.cw.platform.pay;

import android.app.Activity;

import com.cw.platform.account.ResponsePay;
import com.cw.platform.net.NetUtils;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.Logger;

import org.json.JSONObject;

import java.net.HttpURLConnection;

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
        String param = pay.getParameter() == null ? "" : pay.getParameter();
        if (!"get".equalsIgnoreCase(pay.getMethod())) {
            HttpURLConnection conn = NetUtils.postForm(pay.getUrl(), param);
            try {
                return new JSONObject(NetUtils.read(conn));
            } finally {
                conn.disconnect();
            }
        }
        String url = pay.getUrl();
        if (param.length() > 0) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + param;
        }
        return new JSONObject(NetUtils.get(url));
    }
}
