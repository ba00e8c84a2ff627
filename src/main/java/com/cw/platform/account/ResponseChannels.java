/*
 * Response listing channel areas for server selection: a recommended default server given as id,
 * area name and server name, the area and server currently chosen, and the full list of areas. All
 * fields are plain properties set from outside. Only toString combines them, adding the status and
 * error from BaseResponse.
 */
package com.cw.platform.account;

import com.cw.platform.model.Area;
import com.cw.platform.model.Server;

import java.util.List;

public class ResponseChannels extends BaseResponse{
	private String defaultServerId;// 默认推荐区服id
	private String defaultServerArea;// 默认推荐区服的大区名称
	private String defaultServerName; // 默认推荐区服名称
	private Area currentArea;// 当前大区
    private Server currentServer;// 当前区服
	private List<Area> areas;// 频道区服信息

	public String getDefaultServerId() {
		return defaultServerId;
	}

	public void setDefaultServerId(String defaultServerId) {
		this.defaultServerId = defaultServerId;
	}

	public String getDefaultServerArea() {
		return defaultServerArea;
	}

	public void setDefaultServerArea(String defaultServerArea) {
		this.defaultServerArea = defaultServerArea;
	}

	public String getDefaultServerName() {
		return defaultServerName;
	}

	public void setDefaultServerName(String defaultServerName) {
		this.defaultServerName = defaultServerName;
	}

	public List<Area> getAreas() {
		return areas;
	}

	public void setAreas(List<Area> areas) {
		this.areas = areas;
	}

    public Area getCurrentArea() {
        return currentArea;
    }

    public void setCurrentArea(Area curArea) {
        this.currentArea = curArea;
    }

    public Server getCurrentServer() {
        return currentServer;
    }

    public void setCurrentServer(Server curServer) {
        this.currentServer = curServer;
    }

    /**
     * Prints each field using the List and model toString output. The current area and server
     * appear under the labels curArea and curServer, and null fields print as "null".
     */
    @Override
    public String toString() {
        return "ResponseChannels [defaultServerId=" + defaultServerId + ", defaultServerArea="
                + defaultServerArea + ", defaultServerName=" + defaultServerName + ", curArea="
                + currentArea + ", curServer=" + currentServer + ", areas=" + areas + ", getStatus()="
                + getStatus() + ", getError()=" + getError() + "]";
    }

}
