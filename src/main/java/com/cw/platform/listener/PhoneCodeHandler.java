/*
 * Parses a phone verification code reply into a ResponseBindCodeV2. onSuccess URL-decodes the body
 * and reads the status. On 200 it delivers the validatecode value; otherwise it forwards the
 * server error code with its errorMsg. Malformed JSON, a missing status or a missing error code
 * yields ErrorCodes.PARSE_ERROR.
 */
package com.cw.platform.listener;

import com.cw.platform.account.ResponseBindCodeV2;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.JsonUtil;
import com.cw.platform.util.StringUtils;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneCodeHandler implements ResponseListener {


    private ResultCallback callback;


    public PhoneCodeHandler(ResultCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onSuccess(String response, Object tag) {
        if (!StringUtils.isEmpty(response)) {
            try {
                response = URLDecoder.decode(response, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            JSONObject jsonObj = new JSONObject(response);
            int status = jsonObj.getInt("status");

            ResponseBindCodeV2 phoneCode = new ResponseBindCodeV2();
            phoneCode.setStatus(status);
            if (200 == status) {


                phoneCode.setValidateCode(JsonUtil.getString(jsonObj, "validatecode"));
                callback.onSuccess(phoneCode);
            } else {
                phoneCode.setError(jsonObj.getInt("error"));
                // optString returns an empty string when errorMsg is absent. So, unlike the strict
                // getString used by other handlers, a missing message still reports the server's
                // error code.
                phoneCode.setErrorMsg(jsonObj.optString("errorMsg"));
                callback.onError(phoneCode.getError(), phoneCode.getErrorMsg());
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
