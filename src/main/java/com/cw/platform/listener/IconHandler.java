/*
 * Handles the avatar-icon response. On status 200 it writes "iconurl" into the login info cached
 * by AccountCache and reports success with a BaseResponse that holds only the status. Other
 * statuses pass the server's error code to onError, and malformed JSON becomes
 * ErrorCodes.PARSE_ERROR.
 */
package com.cw.platform.listener;

import android.content.Context;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.session.AccountCache;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.JsonUtil;
import com.cw.platform.util.StringUtils;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class IconHandler implements ResponseListener {

    private ResultCallback callback;
    private Context context;

    public IconHandler(Context context, ResultCallback callback) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onSuccess(String responseString, Object target) {
        // A decoding failure is only logged, and parsing continues on the undecoded body.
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
            BaseResponse baseResponse = new BaseResponse();
            baseResponse.setStatus(status);

            if (200 == status) {
                String iconurl = JsonUtil.getString(jsonObj, "iconurl");
                // The new URL reaches callers through the cached login info, not through the
                // object passed to onSuccess.
                AccountCache.getLoginInfo(context).setIconUrl(iconurl);
                callback.onSuccess(baseResponse);
            } else {
                baseResponse.setError(jsonObj.getInt("error"));
                callback.onError(baseResponse.getError(), "");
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
