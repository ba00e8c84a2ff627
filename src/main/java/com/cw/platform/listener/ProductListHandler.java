/*
 * Parses a paged app list reply into a ResponseApps. onSuccess URL-decodes the body and reads the
 * status. On 200 it records the total page count and builds one App per element of the app array.
 * Unlike the other handlers, a non-200 status still goes to callback.onSuccess with only the error
 * code set, so callers must check the status on the result.
 */
package com.cw.platform.listener;

import com.cw.platform.model.App;
import com.cw.platform.account.ResponseApps;
import com.cw.platform.util.JsonUtil;
import com.cw.platform.util.StringUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListHandler implements ResponseListener {

    private ResultCallback callback;

    public ProductListHandler(ResultCallback callback) {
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

            ResponseApps product = new ResponseApps();
            product.setStatus(status);
            if (200 == status) {
                // The page count is stored even if a later app entry fails to parse, but in that
                // case the result is never delivered.
                product.setTotalPage(JsonUtil.getInt(jsonObj, "totalpage"));

                JSONArray appArr = jsonObj.getJSONArray("app");
                List<App> apps = new ArrayList<>();

                JSONObject appObj;
                for (int i = 0; i < appArr.length(); i++) {
                    appObj = appArr.getJSONObject(i);

                    App app = new App();
                    app.setId(JsonUtil.getInt(appObj, "id"));
                    app.setIconUrl(JsonUtil.getString(appObj, "iconurl"));
                    app.setName(JsonUtil.getString(appObj, "name"));
                    app.setDescription(JsonUtil.getString(appObj, "description"));
                    app.setDownloadUrl(JsonUtil.getString(appObj, "downloadurl"));
                    app.setVersion(JsonUtil.getString(appObj, "version"));
                    apps.add(app);
                }

                product.setApps(apps);
            } else {
                product.setError(jsonObj.getInt("error"));
            }
            // Reached for every status that parsed, so onError comes only from JSON failures or
            // from the transport.
            callback.onSuccess(product);
        } catch (JSONException e) {
            e.printStackTrace();
            // Parse failures report code 0 here instead of ErrorCodes.PARSE_ERROR, along with the
            // exception message.
            callback.onError(0, e.getMessage());
        }
    }

    @Override
    public void onError(int errorCode, Exception error) {
        callback.onError(errorCode, error.getMessage());
    }
}
