/*
 * Parses a pay-point list reply into a ResponsePayPoints and caches it. onSuccess URL-decodes the
 * body and reads the status. On 200 it builds one Billing per entry of the billing array, saves
 * the decoded text through AccountCache and then notifies the callback. Other statuses forward
 * only the error code with an empty message. JSON failures map to ErrorCodes.PARSE_ERROR, and
 * onError relays transport failures.
 */
package com.cw.platform.listener;

import android.content.Context;

import com.cw.platform.session.AccountCache;
import com.cw.platform.model.Billing;
import com.cw.platform.account.ResponsePayPoints;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.JsonUtil;
import com.cw.platform.util.StringUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingHandler implements ResponseListener {

    private ResultCallback callback;
    /**
     * Needed only for AccountCache.savePayPoint on a successful reply.
     */
    private Context context;

    public BillingHandler(Context context, ResultCallback callback) {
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
            ResponsePayPoints payPoint = new ResponsePayPoints();
            payPoint.setStatus(status);
            if (200 == status) {
                // Records keep the order of the server's array.
                List<Billing> payRecords = new ArrayList<>();

                JSONArray recordArr = jsonObj.getJSONArray("billing");
                for (int i = 0; i < recordArr.length(); i++) {
                    Billing record = new Billing();
                    JSONObject recordObj = recordArr.getJSONObject(i);

                    record.setCode(JsonUtil.getString(recordObj, "code"));
                    // The price is sent as text and parsed to an int, so "600" becomes 600.
                    record.setPrice(Integer.parseInt(JsonUtil.getString(recordObj, "price")));
                    record.setName(JsonUtil.getString(recordObj, "name"));
                    payRecords.add(record);
                }

                payPoint.setPayPoints(payRecords);

                // The whole decoded response is cached, not the built list, and only after every
                // record has parsed. A JSONException on any record skips the save.
                AccountCache.savePayPoint(context, response);

                callback.onSuccess(payPoint);
            } else {
                payPoint.setError(jsonObj.getInt("error"));
                callback.onError(payPoint.getError(), "");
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
