/*
 * One group of the download-management list, holding a count and the list of DownLoad entries
 * shown under it.
 */
package com.cw.platform.model;

import java.util.List;

/**
 * 下载管理列表的一组（下载中 / 已完成）。
 */
public class DownloadGroup {
    /**
     * Stored apart from downLoads; nothing here keeps it equal to the list size.
     */
    private int count;
    private List<DownLoad> downLoads;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<DownLoad> getDownLoads() {
        return downLoads;
    }

    public void setDownLoads(List<DownLoad> downLoads) {
        this.downLoads = downLoads;
    }
}
