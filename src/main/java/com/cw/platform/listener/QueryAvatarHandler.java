/*
 * Parses an avatar lookup reply into a QueryAvatarResult. onSuccess URL-decodes the body and reads
 * the status. On 200 it fills the url, path and filename and reports success; otherwise it
 * forwards the server's error code with an empty message. Malformed JSON, or a missing status or
 * error code, becomes ErrorCodes.PARSE_ERROR, and onError relays transport failures.
 */
package com.cw.platform.listener;

import com.cw.platform.account.QueryAvatarResult;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.JsonUtil;
import com.cw.platform.util.StringUtils;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryAvatarHandler implements ResponseListener {

    private ResultCallback callback;

    public QueryAvatarHandler(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response, Object tag) {
        if (!StringUtils.isEmpty(response)) {
            try {
                // Decoding the whole body first means the url value arrives already decoded. A
                // failed decode leaves the original text to be parsed.
                response = URLDecoder.decode(response, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            JSONObject jsonObj = new JSONObject(response);

            int status = jsonObj.getInt("status");

            QueryAvatarResult queryAvatar = new QueryAvatarResult();
            queryAvatar.setStatus(status);
            if (200 == status) {
                queryAvatar.setUrl(JsonUtil.getString(jsonObj, "url"));
                queryAvatar.setPath(JsonUtil.getString(jsonObj, "path"));
                queryAvatar.setFilename(JsonUtil.getString(jsonObj, "filename"));
                callback.onSuccess(queryAvatar);
            } else {
                queryAvatar.setError(jsonObj.getInt("error"));
                callback.onError(queryAvatar.getError(), "");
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
