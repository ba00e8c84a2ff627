// Stand-in for the Tencent Weibo Android SDK (not obtainable; service closed): result callback.
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {
    /** Called on the main thread with a ModelResult. */
    void onResult(Object object);
}
