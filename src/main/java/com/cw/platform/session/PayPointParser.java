/*
 * Turns the billing JSON saved earlier into a ResponsePayPoints carrying the status, the error
 * code and a list of Billing entries built from code, price and name.
 */
package com.cw.platform.session;

import java.util.ArrayList;
import java.util.List;

import com.cw.platform.account.ResponsePayPoints;
import com.cw.platform.model.Billing;
import com.cw.platform.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayPointParser {

    /**
     * Re-parses the billing answer that BillingHandler saved. Never returns null and the list is
     * never null: nothing saved, bad JSON or an error answer give an empty list.
     */
    public static ResponsePayPoints parsePayPoints(String ret) {
        ResponsePayPoints payPoints = new ResponsePayPoints();
        List<Billing> points = new ArrayList<Billing>();
        payPoints.setPayPoints(points);
        try {
            JSONObject jsonObj = new JSONObject(ret);
            int status = jsonObj.getInt("status");
            payPoints.setStatus(status);
            // Only status 200 reads the billing array. Any other status stores the error field and
            // leaves the list empty.
            if (200 == status) {
                JSONArray recordArr = jsonObj.getJSONArray("billing");
                for (int index = 0; index < recordArr.length(); index++) {
                    JSONObject recordObj = recordArr.getJSONObject(index);
                    Billing record = new Billing();
                    record.setCode(JsonUtil.getString(recordObj, "code"));
                    record.setPrice(JsonUtil.getInt(recordObj, "price"));
                    record.setName(JsonUtil.getString(recordObj, "name"));
                    points.add(record);
                }
            } else {
                // A non-200 answer has its error field stored here.
                payPoints.setError(JsonUtil.getInt(jsonObj, "error"));
            }
        } catch (JSONException e) {
            // Status is set before the array is walked. A bad entry can therefore leave status 200
            // with only the entries parsed before it.
            e.printStackTrace();
        }
        return payPoints;
    }
}
