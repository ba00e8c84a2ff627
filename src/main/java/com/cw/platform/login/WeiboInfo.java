/*
 * Holds the two fields read from a users/show answer; missing fields default to 0 and an empty
 * string.
 */
package com.cw.platform.login;

import org.json.JSONObject;

/**
 * 新浪微博用户资料（users/show 的应答）；id 大于 0 为有效用户，否则看 error
 */
public class WeiboInfo {
    private final long id;
    private final String error;

    /**
     * Package-private, so only classes in this package, such as WeiboApi, create instances.
     */
    WeiboInfo(JSONObject json) {
        id = json.optLong("id", 0L);
        error = json.optString("error", "");
    }

    public long getId() {
        return id;
    }

    public String getError() {
        return error;
    }
}
