/*
 * Parses a payment history reply into a ResponsePayRecords. onSuccess URL-decodes the body and
 * checks the status. On 200 it builds one Order per element of the record array, keeping their
 * order. Other statuses forward only the error code with an empty message. Malformed JSON or a
 * missing record array gives ErrorCodes.PARSE_ERROR, and onError relays transport failures with
 * the exception message.
 */
package com.cw.platform.listener;

import com.cw.platform.model.Order;
import com.cw.platform.account.ResponsePayRecords;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.JsonUtil;
import com.cw.platform.util.StringUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayRecordHandler implements ResponseListener {

    private ResultCallback callback;

    public PayRecordHandler(ResultCallback callback) {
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
            ResponsePayRecords payRecord = new ResponsePayRecords();
            payRecord.setStatus(status);
            if (200 == status) {
                List<Order> payRecords = new ArrayList<>();

                // An empty record array still succeeds and delivers an empty list.
                JSONArray recordArr = jsonObj.getJSONArray("record");
                for (int i = 0; i < recordArr.length(); i++) {
                    Order record = new Order();
                    JSONObject recordObj = recordArr.getJSONObject(i);

                    // Each record's own status field is its order status, separate from the
                    // top-level reply status read above.
                    record.setOrderStatus(JsonUtil.getString(recordObj, "status"));
                    record.setOrderNum(JsonUtil.getString(recordObj, "ordernum"));
                    // Every record field is stored as the string the server sent; datetime and
                    // bill are not converted to date or number types here.
                    record.setDataTime(JsonUtil.getString(recordObj, "datetime"));
                    record.setBill(JsonUtil.getString(recordObj, "bill"));
                    record.setPayType(JsonUtil.getString(recordObj, "paytype"));
                    payRecords.add(record);
                }

                payRecord.setPayRecords(payRecords);

                callback.onSuccess(payRecord);
            } else {
                payRecord.setError(jsonObj.getInt("error"));
                callback.onError(payRecord.getError(), "");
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
