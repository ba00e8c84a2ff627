package com.cw.platform.pay;

import android.app.Activity;

import com.cw.platform.account.ResponsePay;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.Logger;

import org.json.JSONObject;

/**
 * Sends a card order to the Yeepay gateway. An accepted order (code 1) is reported as a
 * SubmitResult; a refusal or a transport error goes to onError. Callbacks run on the UI thread.
 */
public class YeepayClient {
    private static final String TAG = "YeepayClient";

    public static void submit(final Activity activity, final ResponsePay pay, final PayCallback callback) {
        new Thread() {
            @Override
            public void run() {
                int code;
                String msg;
                try {
                    JSONObject answer = ShenzhoufuClient.send(pay);
                    code = answer.optInt("code", -1);
                    msg = answer.optString("msg");
                } catch (Exception e) {
                    Logger.e(TAG, "gateway: " + e);
                    code = ErrorCodes.ERROR_NETWORK;
                    msg = e.toString();
                }
                final int ret = code;
                final String text = msg;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ret == 1) {
                            callback.onResult(new SubmitResult(pay.getOrderNum(), ret, text));
                        } else {
                            callback.onError(ret, text);
                        }
                    }
                });
            }
        }.start();
    }
}
