// Stand-in for the Tencent Weibo Android SDK (not obtainable; service closed): outcome of an API call.
package com.tencent.weibo.sdk.android.model;

public class ModelResult {
    private final boolean success;
    private final boolean expires;
    private final String error_message;

    public ModelResult(boolean success, boolean expires, String errorMessage) {
        this.success = success;
        this.expires = expires;
        this.error_message = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isExpires() {
        return expires;
    }

    public String getError_message() {
        return error_message;
    }
}
