/*
 * Result callback with one success and one failure path, used by QQApi, WeiboApi and IAroundApi
 * for their background requests.
 */
package com.cw.platform.login;

/**
 * 第三方账号资料获取的结果回调（在工作线程上回调）
 */
public interface LoginCallback {

    void onSuccess(Object obj);

    void onFailure(int code, String msg);
}
