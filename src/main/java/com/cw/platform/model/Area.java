/*
 * A large region and the servers under it; only the name has a getter, and the remaining fields
 * are set and then shown through toString.
 */
package com.cw.platform.model;

import java.util.List;

/**
 * 大区，含其下的区服。
 */
public class Area {
    private int areaId;
    private String name;
    private List<Server> servers;

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServers(List<Server> servers) {
        this.servers = servers;
    }

    @Override
    public String toString() {
        // Concatenating servers calls List.toString, which in turn prints each Server through its
        // own toString.
        return "Area [areaId=" + areaId + ", name=" + name + ", servers=" + servers + "]";
    }
}
