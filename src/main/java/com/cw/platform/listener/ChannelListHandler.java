/*
 * Parses the server-list response into a ResponseChannels tree of Area objects, each holding its
 * Server list. While building the tree, it picks the current area and server by matching
 * defaultserverarea and defaultservername against each entry's name. The result is cached with
 * AccountCache.setChannelConfig before success is reported. Non-200 statuses go to onError with
 * the server's error code. Malformed JSON is reported as ErrorCodes.PARSE_ERROR, and in that case
 * nothing is cached.
 */
package com.cw.platform.listener;

import com.cw.platform.account.ResponseChannels;
import com.cw.platform.session.AccountCache;
import com.cw.platform.model.Area;
import com.cw.platform.model.Server;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.JsonUtil;
import com.cw.platform.util.StringUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelListHandler implements ResponseListener {
    private ResultCallback callback;

    public ChannelListHandler(ResultCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onSuccess(String responseString, Object target) {

        // A decoding failure is only logged, and the raw body is parsed instead.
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
            ResponseChannels channels = new ResponseChannels();
            channels.setStatus(status);
            if (200 == status) {


                // The default fields are read before the loop because the area and server matching
                // below compares against them.
                channels.setDefaultServerId(JsonUtil.getString(jsonObj, "defaultserverid"));
                channels.setDefaultServerArea(JsonUtil.getString(jsonObj, "defaultserverarea"));
                channels.setDefaultServerName(JsonUtil.getString(jsonObj, "defaultservername"));

                // getJSONArray throws when "area" is missing, so a 200 response without it ends as
                // a parse error. The same holds for each area's "server" array.
                JSONArray areaArr = jsonObj.getJSONArray("area");
                List<Area> areas = new ArrayList<>(4);
                for (int i = 0; i < areaArr.length(); ++i) {
                    JSONObject areaObj = areaArr.getJSONObject(i);
                    Area area = new Area();
                    area.setAreaId(JsonUtil.getInt(areaObj, "areaid"));
                    area.setName(JsonUtil.getString(areaObj, "name"));

                    // Areas are matched by name, not id. When several areas share the default
                    // name, the last one wins because each match overwrites the previous one.
                    if (channels.getDefaultServerArea() != null && channels.getDefaultServerArea().equals(area.getName())) {
                        channels.setCurrentArea(area);
                    }

                    JSONArray serverArr = areaObj.getJSONArray("server");
                    List<Server> servers = new ArrayList<>();
                    for (int j = 0; j < serverArr.length(); ++j) {
                        JSONObject serverObj = serverArr.getJSONObject(j);
                        Server server = new Server();
                        server.setId(JsonUtil.getString(serverObj, "id"));
                        server.setName(JsonUtil.getString(serverObj, "name"));
                        server.setRunStatus(JsonUtil.getString(serverObj, "runstatus"));
                        // A match needs both names non-empty and equal. As with areas, the last
                        // match across all areas is kept, so a server name that appears in two
                        // areas selects the server in the later area.
                        if (!StringUtils.isEmpty(channels.getDefaultServerName()) &&
                                !StringUtils.isEmpty(server.getName()) &&
                                channels.getDefaultServerName().equals(server.getName())) {
                            channels.setCurrentServer(server);
                        }

                        servers.add(server);
                    }
                    area.setServers(servers);
                    areas.add(area);

                }
                channels.setAreas(areas);
                // The cache is set before the callback, so onSuccess runs only after AccountCache
                // already holds this result.
                AccountCache.setChannelConfig(channels);

                callback.onSuccess(channels);
            } else {
                channels.setError(jsonObj.getInt("error"));
                callback.onError(channels.getError(), "");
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
