/*
 * A gift pack with id, name, icon URL, description and a status flag, each with a getter and
 * setter.
 */
package com.cw.platform.model;

/**
 * 礼包。flag：1 可领取，2 已领完，其他为已过期。
 */
public class Packet {
    private String packetId;
    private String name;
    private String iconUrl;
    private String description;
    /**
     * 1 means the pack can be claimed and 2 means none are left; any other value, 0 included,
     * counts as expired. A fresh object is therefore treated as expired.
     */
    private int flag;

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
