/*
 * Callback type that hands the caller the CwLogin of a successful login.
 */
package com.cw.platform.open;

/**
 * 登录成功回调。
 */
public interface CwLoginListener {

	public void callback(CwLogin login);

}
