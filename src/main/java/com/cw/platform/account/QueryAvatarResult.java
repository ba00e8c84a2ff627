package com.cw.platform.account;

/**
 * 头像查询结果。
 */
public class QueryAvatarResult extends BaseResponse {
    private String url;
    private String path;
    private String filename;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
