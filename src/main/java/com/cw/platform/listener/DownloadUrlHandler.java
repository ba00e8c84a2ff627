/*
 * Parses the response to an app download-URL request into a ResponseAppInfo. On status 200 it
 * carries "resourceurl" together with the app id given to the constructor. Non-200 statuses go to
 * onError with the server's error code, and malformed JSON becomes ErrorCodes.PARSE_ERROR.
 */
package com.cw.platform.listener;

import android.content.Context;

import com.cw.platform.account.ResponseAppInfo;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.JsonUtil;
import com.cw.platform.util.StringUtils;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app的下载地址
 */
public class DownloadUrlHandler implements ResponseListener {

    protected Context context;
    private int appId;
    private ResultCallback callback;

    public DownloadUrlHandler(Context context, int appId, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
        this.appId = appId;
    }

    @Override
    public void onSuccess(String responseString, Object target) {
        // A decoding failure is only logged, and the undecoded body is parsed instead.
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
            ResponseAppInfo response = new ResponseAppInfo();
            response.setStatus(status);
            if (200 == status) {
                String downloadUrl = JsonUtil.getString(jsonObj, "resourceurl");
                response.setUrl(downloadUrl);
                // The app id comes from the constructor, not from the response body, so the result
                // is tied to the app this handler was built for.
                response.setAppId(appId);
                callback.onSuccess(response);
            } else {
                response.setError(jsonObj.getInt("error"));
                callback.onError(response.getError(), "");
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
