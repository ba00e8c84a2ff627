/*
 * Turns a raw server reply into a BaseResponse for a ResultCallback. onSuccess URL-decodes the
 * body, parses it as JSON and branches on the status field. Status 200 reports success, any other
 * status forwards the server's error code and message, and malformed JSON becomes
 * ErrorCodes.PARSE_ERROR. Transport failures that arrive through onError are passed on with the
 * exception's message.
 */
package com.cw.platform.listener;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.StringUtils;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicResponseHandler implements ResponseListener {

    private ResultCallback callback;

    public BasicResponseHandler(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response, Object tag) {
        if (!StringUtils.isEmpty(response)) {
            try {
                // If decoding throws, for example on a stray percent sign, the error is only
                // printed and the undecoded text is parsed as it is.
                response = URLDecoder.decode(response, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            JSONObject jsonObj = new JSONObject(response);
            int status = jsonObj.getInt("status");

            BaseResponse basicResponse = new BaseResponse();
            basicResponse.setStatus(status);
            if (200 == status) {
                callback.onSuccess(basicResponse);
            } else {
                basicResponse.setError(jsonObj.getInt("error"));
                basicResponse.setErrorMsg(jsonObj.getString("errorMsg"));
                callback.onError(basicResponse.getError(), basicResponse.getErrorMsg());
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
