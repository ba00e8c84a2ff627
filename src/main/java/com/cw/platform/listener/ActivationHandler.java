/*
 * Turns the activation response into a ResponseActivation. The body is URL-decoded and its status
 * read. On 200 the "content" key is saved in Prefs under "activation" before success is reported;
 * any other status passes the server's error code to onError. Malformed JSON is reported as
 * ErrorCodes.PARSE_ERROR.
 */
package com.cw.platform.listener;

import android.content.Context;

import com.cw.platform.account.ResponseActivation;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.JsonUtil;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.StringUtils;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationHandler implements ResponseListener {

    private Context context;
    private ResultCallback callback;

    public ActivationHandler(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String responseString, Object target) {
        // A decoding failure is only logged, and parsing goes on with the undecoded body.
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
            ResponseActivation activation = new ResponseActivation();
            activation.setStatus(status);

            if (200 == status) {
                activation.setKey(JsonUtil.getString(jsonObj, "content"));
                // Without a Context the key still reaches the callback but is not saved to Prefs.
                if (context != null) {
                    Prefs.getInstance(context).putString("activation", activation.getKey());
                }
                callback.onSuccess(activation);
            } else {
                activation.setError(jsonObj.getInt("error"));
                callback.onError(activation.getError(), "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError(ErrorCodes.PARSE_ERROR, e.getMessage());
        }
    }

    @Override
    public void onError(int code, Exception ex) {
        // Passes on the transport error's code and its exception message unchanged.
        callback.onError(code, ex.getMessage());
    }

}
