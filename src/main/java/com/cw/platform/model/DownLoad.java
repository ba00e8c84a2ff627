/*
 * A download task: paired getters and setters for ids, byte counters, URLs and display strings,
 * plus the status enum DownStatus. DownStatus maps to and from the name stored in the database
 * through name() and fromName, and to on-screen text through getShowText. A new object starts in
 * status none.
 */
package com.cw.platform.model;

/**
 * 一个 APK 下载任务（表 download 的一行）。按对象本身比较，DownloadManager 以它为键。
 */
public class DownLoad {
    private long id;
    private long appId;
    private long curDown; // 已下载字节数
    private long totalSize; // 总字节数
    private long finishTime;
    private String downUrl;
    private String iconUrl;
    private String name;
    private String version;
    /**
     * Starts as none, so a task that has never been set reports an empty status text rather than
     * null.
     */
    private DownStatus downType = DownStatus.none;

    /**
     * 下载状态，以名称存入数据库。
     */
    public static enum DownStatus {
        /**
         * Each constant holds the text shown for that status; none shows "".
         */
        none(""), wait("等待中"), start("下载中"), stop("已暂停"), finish("已完成");

        private final String showText;

        private DownStatus(String showText) {
            this.showText = showText;
        }

        public String getShowText() {
            return showText;
        }

        /**
         * null 或未知名称返回 none。
         */
        public static DownStatus fromName(String name) {
            // Compares with the constant names exactly, so matching is case-sensitive. "stop"
            // gives stop, while "Stop" and null fall through to none.
            for (DownStatus status : values()) {
                if (status.name().equals(name)) {
                    return status;
                }
            }
            return none;
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public long getCurDown() {
        return curDown;
    }

    public void setCurDown(long curDown) {
        this.curDown = curDown;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public DownStatus getDownType() {
        return downType;
    }

    public void setDownType(DownStatus downType) {
        this.downType = downType;
    }
}
