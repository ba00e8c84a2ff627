/*
 * One item of the recommended-apps list: a plain bean with paired getters and setters for its id,
 * icon URL, name, description, download URL and version, filled and read by other code.
 */
package com.cw.platform.model;

/**
 * 推荐应用（精品推荐列表的一项）。
 */
public class App {
    private int id;
    private String iconUrl;
    private String name;
    private String description;
    /**
     * Address the APK is fetched from when the user chooses to download this app.
     */
    private String downloadUrl;
    private String version;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
