/*
 * Parses the response to a verification-code request, putting "validatecode" into a
 * ResponseBindCode on status 200. Unlike the other handlers here, a failure status also reads
 * "errorMsg" and passes it to onError along with the error code. Malformed JSON becomes
 * ErrorCodes.PARSE_ERROR.
 */
package com.cw.platform.listener;

import com.cw.platform.account.ResponseBindCode;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.JsonUtil;
import com.cw.platform.util.StringUtils;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MailCodeHandler implements ResponseListener {
    private ResultCallback callback;

    public MailCodeHandler(ResultCallback callback) {

        this.callback = callback;
    }

    @Override
    public void onSuccess(String responseString, Object target) {
        // A decoding failure is only logged, and the undecoded body is parsed.
        try {
            if (!StringUtils.isEmpty(responseString)) {
                responseString = URLDecoder.decode(responseString, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObj = new JSONObject(responseString);
            int status = jsonObj.getInt("status");
            ResponseBindCode mailCode = new ResponseBindCode();
            mailCode.setStatus(status);

            if (200 == status) {
                mailCode.setValidateCode(JsonUtil.getString(jsonObj, "validatecode"));
                callback.onSuccess(mailCode);
            } else {
                mailCode.setError(jsonObj.getInt("error"));
                // getString throws when "errorMsg" is absent. A failure response without it is
                // therefore reported as a parse error, and its own error code is lost.
                mailCode.setErrorMsg(jsonObj.getString("errorMsg"));
                callback.onError(mailCode.getError(), mailCode.getErrorMsg());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError(ErrorCodes.PARSE_ERROR, e.getMessage());
        }
    }

    @Override
    public void onError(int code, Exception ex) {
        callback.onError(code, ex.getMessage());
    }
}
