/*
 * Parses a partner list reply into a ResponsePartners and caches the raw text. onSuccess
 * URL-decodes the body and checks the status. On 200 each element of the cooperation array becomes
 * a Cooperation with its id and name, and the list is attached. The decoded reply is then saved
 * through AccountCache before the callback gets the result. Other statuses report just the server
 * error code with an empty message, and bad JSON reports ErrorCodes.PARSE_ERROR.
 */
package com.cw.platform.listener;

import android.content.Context;

import com.cw.platform.session.AccountCache;
import com.cw.platform.model.Cooperation;
import com.cw.platform.account.ResponsePartners;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.JsonUtil;
import com.cw.platform.util.StringUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CooperationHandler implements ResponseListener {

    private ResultCallback callback;
    /**
     * Used only to reach AccountCache when a successful list is saved.
     */
    private Context context;

    public CooperationHandler(Context context, ResultCallback callback) {
        this.context = context;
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
            ResponsePartners partners = new ResponsePartners();
            partners.setStatus(status);
            if (200 == status) {
                List<Cooperation> cooperations = new ArrayList<>();

                // A missing cooperation key or a non-object element throws JSONException. That
                // lands in the PARSE_ERROR branch, and nothing is cached.
                JSONArray recordArr = jsonObj.getJSONArray("cooperation");
                for (int i = 0; i < recordArr.length(); i++) {

                    Cooperation record = new Cooperation();
                    JSONObject recordObj = recordArr.getJSONObject(i);

                    record.setCooperationId(JsonUtil.getString(recordObj, "cooperationid"));
                    record.setCooperationName(JsonUtil.getString(recordObj, "cooperationname"));
                    cooperations.add(record);
                }

                partners.setPartners(cooperations);

                AccountCache.savePartnerList(context, response);

                callback.onSuccess(partners);
            } else {
                // The error code is read strictly, so a non-200 reply without it is also reported
                // as a parse error.
                partners.setError(jsonObj.getInt("error"));
                callback.onError(partners.getError(), "");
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
