/*
 * Parses a gift pack list reply into a ResponsePackets. onSuccess URL-decodes the body and checks
 * the status. On 200 it maps each object in the gifts array to a Packet with id, name, icon URL,
 * description and flag, keeping the array's order. Other statuses pass only the error code with an
 * empty message. Unlike the billing and partner handlers, nothing is cached here.
 */
package com.cw.platform.listener;

import com.cw.platform.model.Packet;
import com.cw.platform.account.ResponsePackets;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.JsonUtil;
import com.cw.platform.util.StringUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PacketListHandler implements ResponseListener {

    private ResultCallback callback;

    public PacketListHandler(ResultCallback callback) {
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
            ResponsePackets packetList = new ResponsePackets();
            packetList.setStatus(status);
            if (200 == status) {
                List<Packet> packets = new ArrayList<>();

                // If the gifts key is absent or not an array, the whole reply becomes
                // ErrorCodes.PARSE_ERROR and no partial list is delivered.
                JSONArray recordArr = jsonObj.getJSONArray("gifts");
                for (int i = 0; i < recordArr.length(); i++) {
                    Packet packet = new Packet();
                    JSONObject recordObj = recordArr.getJSONObject(i);

                    packet.setPacketId(JsonUtil.getString(recordObj, "giftpackid"));
                    packet.setName(JsonUtil.getString(recordObj, "packname"));
                    packet.setIconUrl(JsonUtil.getString(recordObj, "iconurl"));
                    // The server's content field fills the packet description.
                    packet.setDescription(JsonUtil.getString(recordObj, "content"));
                    // The flag is kept as the raw integer the server sends.
                    packet.setFlag(JsonUtil.getInt(recordObj, "flag"));
                    packets.add(packet);
                }

                packetList.setPackets(packets);

                callback.onSuccess(packetList);
            } else {
                packetList.setError(jsonObj.getInt("error"));
                callback.onError(packetList.getError(), "");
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
