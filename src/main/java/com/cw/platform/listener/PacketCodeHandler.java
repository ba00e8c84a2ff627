/*
 * Parses a gift pack code reply into a ResponsePackCode. onSuccess URL-decodes the body and reads
 * the status. Status 200 delivers the packcode value, and any other status forwards the server's
 * error code and errorMsg. A reply that lacks either of those fields, or is not valid JSON,
 * reports ErrorCodes.PARSE_ERROR instead. onError relays transport failures with the exception
 * message.
 */
package com.cw.platform.listener;

import com.cw.platform.account.ResponsePackCode;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.JsonUtil;
import com.cw.platform.util.StringUtils;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PacketCodeHandler implements ResponseListener {

    private ResultCallback callback;

    public PacketCodeHandler(ResultCallback callback) {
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

            ResponsePackCode packetCode = new ResponsePackCode();
            packetCode.setStatus(status);
            if (200 == status) {

                packetCode.setPackCode(JsonUtil.getString(jsonObj, "packcode"));
                callback.onSuccess(packetCode);
            } else {
                packetCode.setError(jsonObj.getInt("error"));
                // getString is strict, so an error reply without errorMsg is turned into a
                // PARSE_ERROR rather than the server's code.
                packetCode.setErrorMsg(jsonObj.getString("errorMsg"));
                callback.onError(packetCode.getError(), packetCode.getErrorMsg());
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
