/*
 * Turns a payment order reply into a ResponsePay. It does not URL-decode the whole body; it parses
 * the JSON first and decodes only the url and parameter fields. On status 200 the order details go
 * to the callback. Otherwise a non-empty parameter is decoded and sent as the error message with
 * code 0, and failing that the server error code is sent with an empty message.
 */
package com.cw.platform.listener;

import com.cw.platform.account.ResponsePay;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.JsonUtil;
import com.cw.platform.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHandler implements ResponseListener {

    private ResultCallback callback;

    public PayHandler(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response, Object tag) {

        // The body is parsed as received, so encoded characters inside other fields such as
        // ordernum stay encoded.
        try {
            JSONObject jsonObj = new JSONObject(response);

            int status = jsonObj.getInt("status");
            ResponsePay responsePay = new ResponsePay();
            responsePay.setStatus(status);
            if (200 == status) {
                String url = JsonUtil.getString(jsonObj, "url");
                if (!StringUtils.isEmpty(url)) {
                    try {
                        url = URLDecoder.decode(url, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                responsePay.setUrl(url);
                responsePay.setMethod(JsonUtil.getString(jsonObj, "method"));
                responsePay.setOrderNum(JsonUtil.getString(jsonObj, "ordernum"));
                responsePay.setSignKey(JsonUtil.getString(jsonObj, "signkey"));
                try {
                    // The parameter is decoded unconditionally, while url is decoded only when it
                    // is non-empty.
                    responsePay.setParameter(URLDecoder.decode(JsonUtil.getString(jsonObj, "parameter"), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                responsePay.setPayPartner(JsonUtil.getString(jsonObj, "typeid"));
                // The callbackurl field is optional; when it is absent, the callback field is left
                // untouched.
                if (jsonObj.has("callbackurl")) {
                    responsePay.setCallback(JsonUtil.getString(jsonObj, "callbackurl"));
                }
                callback.onSuccess(responsePay);
            } else {
                // Any exception here, including a decode failure, is swallowed, so the code falls
                // back to the numeric error below.
                try {
                    String strSrc = JsonUtil.getString(jsonObj, "parameter");
                    if (strSrc == null || StringUtils.isEmpty(strSrc)) {
                    } else {
                        String strPara = URLDecoder.decode(strSrc, "UTF-8");
                        // Code 0 is sent with the decoded parameter text as the message, and the
                        // return skips the numeric error path.
                        callback.onError(0, strPara);
                        return;
                    }
                } catch (Exception e) {
                }
                responsePay.setError(jsonObj.getInt("error"));
                callback.onError(responsePay.getError(), "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError(ErrorCodes.PARSE_ERROR, e.getMessage());
        }

    }

    @Override
    public void onError(int errorCode, Exception error) {
        callback.onError(errorCode, error.getMessage());
    }

}
