/*
 * Parses a reply carrying content text and an SP number into a ResponseContent. onSuccess
 * URL-decodes the body and reads the status. On 200 it fills the content and spnumber fields and
 * reports success; otherwise it forwards the server's error code and errorMsg. Bad JSON, or an
 * error reply lacking error or errorMsg, is reported as ErrorCodes.PARSE_ERROR.
 */
package com.cw.platform.listener;

import com.cw.platform.account.ResponseContent;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.JsonUtil;
import com.cw.platform.util.StringUtils;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegContentHandler implements ResponseListener {


    private ResultCallback callback;


    public PhoneRegContentHandler(ResultCallback callback) {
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

            ResponseContent phoneRegContent = new ResponseContent();
            phoneRegContent.setStatus(status);
            if (200 == status) {

                phoneRegContent.setContent(JsonUtil.getString(jsonObj, "content"));
                // Both values are copied as strings that were already URL-decoded with the body
                // above.
                phoneRegContent.setSpNumber(JsonUtil.getString(jsonObj, "spnumber"));
                callback.onSuccess(phoneRegContent);
            } else {
                phoneRegContent.setError(jsonObj.getInt("error"));
                // getString is strict here, so a missing errorMsg turns the whole reply into a
                // PARSE_ERROR.
                phoneRegContent.setErrorMsg(jsonObj.getString("errorMsg"));
                callback.onError(phoneRegContent.getError(), phoneRegContent.getErrorMsg());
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
