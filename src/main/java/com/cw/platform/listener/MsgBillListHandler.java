/*
 * Parses the SMS billing-point list. On status 200, each entry of "smslist" becomes a MsgBillList
 * whose bill point is its "feecode", and the list is returned inside a ResponseMsgBills. Other
 * statuses pass the server's error code to onError, and malformed JSON becomes
 * ErrorCodes.PARSE_ERROR.
 */
package com.cw.platform.listener;

import com.cw.platform.account.ResponseMsgBills;
import com.cw.platform.model.MsgBillList;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.JsonUtil;
import com.cw.platform.util.StringUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgBillListHandler implements ResponseListener {
    private ResultCallback callback;

    public MsgBillListHandler(ResultCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onSuccess(String responseString, Object target) {

        // A decoding failure is only logged, and parsing continues on the raw body.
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
            ResponseMsgBills msgBillList = new ResponseMsgBills();
            msgBillList.setStatus(status);
            if (200 == status) {
                List<MsgBillList> msgBills = new ArrayList<>();
                // A missing "smslist" throws and is reported as a parse error, while an empty
                // array yields success with an empty list.
                JSONArray recordArr = jsonObj.getJSONArray("smslist");
                for (int i = 0; i < recordArr.length(); ++i) {
                    MsgBillList msgBill = new MsgBillList();
                    JSONObject recordObj = recordArr.getJSONObject(i);
                    // Entries keep the server's order and are not deduplicated, so a repeated
                    // feecode appears once per entry.
                    msgBill.setBillPoint(JsonUtil.getInt(recordObj, "feecode"));
                    msgBills.add(msgBill);
                }
                msgBillList.setMsgBillLists(msgBills);
                callback.onSuccess(msgBillList);
            } else {
                msgBillList.setError(jsonObj.getInt("error"));
                callback.onError(msgBillList.getError(), "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError(ErrorCodes.PARSE_ERROR, e.getMessage());
        }
    }

    @Override
    public void onError(int code, Exception ex) {
        callback.onError(code,ex.getMessage());
    }
}
