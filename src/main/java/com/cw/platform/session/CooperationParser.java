/*
 * Turns a JSON response string into a ResponsePartners holding the partner list. A result comes
 * back only when the "status" field is 200; any other status, a missing key or malformed JSON all
 * give null, so callers must null-check rather than read an error code.
 */
package com.cw.platform.session;

import java.util.ArrayList;
import java.util.List;

import com.cw.platform.account.ResponsePartners;
import com.cw.platform.model.Cooperation;
import com.cw.platform.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CooperationParser {

    public static ResponsePartners parseCooperations(String ret) {
        ResponsePartners responsePartners = null;
        try {
            JSONObject jsonObj = new JSONObject(ret);
            int status = jsonObj.getInt("status");
            responsePartners = new ResponsePartners();
            responsePartners.setStatus(status);
            // Each element of the "cooperation" array becomes one Cooperation whose id and name
            // are read through JsonUtil; an empty array gives an empty list, not null.
            if (200 == status) {
                List<Cooperation> cooperations = new ArrayList<Cooperation>();
                JSONArray recordArr = jsonObj.getJSONArray("cooperation");
                Cooperation record = null;
                JSONObject recordObj = null;
                for (int index = 0; index < recordArr.length(); index++) {
                    record = new Cooperation();
                    recordObj = recordArr.getJSONObject(index);
                    record.setCooperationId(JsonUtil.getString(recordObj, "cooperationid"));
                    record.setCooperationName(JsonUtil.getString(recordObj, "cooperationname"));
                    cooperations.add(record);
                }
                responsePartners.setPartners(cooperations);
            } else {
                responsePartners.setError(jsonObj.getInt("error"));
                responsePartners = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            responsePartners = null;
        }
        return responsePartners;
    }
}
